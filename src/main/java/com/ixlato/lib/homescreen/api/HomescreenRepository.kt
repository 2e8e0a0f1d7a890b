/*
 * Public contract for homescreen data. syncHomescreen pulls the server state, and the Observable
 * properties stream the stored sections, which change after a sync completes. Single properties
 * give one result per subscription.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.homescreen.api.responses.AppStartPopup
import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface HomescreenRepository {

    /**
     * Emits an empty DhOptional when the server gives no usable start action.
     */
    @get:CheckReturnValue
    val initialScreenLink: Single<DhOptional<CommonAction>>

    @CheckReturnValue
    fun syncHomescreen(): Completable

    @get:CheckReturnValue
    val homescreen: Observable<HomeScreenData>

    @get:CheckReturnValue
    val drawer: Single<HomescreenDrawerResponse>

    @get:CheckReturnValue
    val homescreenPageBuilder: Observable<DhOptional<PageBuilderPage>>

    @get:CheckReturnValue
    val homescreenDrawer: Observable<HomescreenDrawerResponse>

    @get:CheckReturnValue
    val homescreenBottomNavigation: Observable<BottomNavigation>

    @get:CheckReturnValue
    val homescreenAppStartPopup: Observable<DhOptional<AppStartPopup>>

    @get:CheckReturnValue
    val homescreenAppSystemMessage: Observable<DhOptional<AppSystemMessage>>

    /**
     * Pairs the toolbar with its optional picker dropdown, so both change together.
     */
    @get:CheckReturnValue
    val homescreenToolbar: Observable<ToolbarPickerPair>

    @CheckReturnValue
    fun dismissEmergencyAlert(): Completable

    @get:CheckReturnValue
    val emergencyAlert: Single<EmergencyAlertResponse>

}
