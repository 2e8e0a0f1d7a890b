/*
 * Persistence contract for the homescreen sections. Each section fetched from the network has a
 * save method that returns a Completable and a getter that exposes the stored value as an
 * Observable. A sync writes each section, and subscribers of the matching stream then see the new
 * value. Popup, system message and page builder page are read back wrapped in DhOptional, so an
 * absent value can still be emitted as an item.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.homescreen.api.responses.AppStartPopup
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface HomescreenLocalStorage {

    @CheckReturnValue
    fun saveToolbar(data: CommonToolbar?, showPicker: Boolean, pickerLayout: PickerLayoutResponseDialog?): Completable

    @get:CheckReturnValue
    val homescreenToolbar: Observable<ToolbarPickerPair>

    @CheckReturnValue
    fun saveHomescreen(data: HomeScreenData?): Completable

    @get:CheckReturnValue
    val homescreen: Observable<HomeScreenData>

    /**
     * Takes null. Its getter emits DhOptional, so "no page" can be sent to subscribers.
     */
    @CheckReturnValue
    fun savePageBuilderHomescreen(data: PageBuilderPage?): Completable

    @get:CheckReturnValue
    val pageBuilderHomeScreen: Observable<DhOptional<PageBuilderPage>>

    @CheckReturnValue
    fun saveDrawerContent(drawerResponse: HomescreenDrawerResponse?): Completable

    @get:CheckReturnValue
    val drawerContent: Observable<HomescreenDrawerResponse>

    @CheckReturnValue
    fun saveBottomNavigation(data: BottomNavigation?): Completable

    @get:CheckReturnValue
    val homescreenBottomNavigation: Observable<BottomNavigation>

    @CheckReturnValue
    fun saveAppStartPopup(data: AppStartPopup?): Completable

    @get:CheckReturnValue
    val appStartPopup: Observable<DhOptional<AppStartPopup>>

    @CheckReturnValue
    fun saveAppSystemMessage(data: AppSystemMessage?): Completable

    @get:CheckReturnValue
    val appSystemMessage: Observable<DhOptional<AppSystemMessage>>

}
