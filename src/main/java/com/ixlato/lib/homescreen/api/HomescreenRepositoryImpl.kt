/*
 * Implements the homescreen repository. It joins the home API response with the drawer layout,
 * writes each section into HomescreenLocalStorage and serves reads from that storage.
 * syncHomescreen is the only writer, so the stream getters show what it last stored, and
 * subscribers get fresh values once a sync completes. The drawer, the emergency alert and the
 * initial screen link skip storage and call the API on each subscription.
 */
package com.ixlato.lib.homescreen.api

import android.content.Context
import android.content.SharedPreferences
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.homescreen.api.responses.AppStartPopup
import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.api.responses.HomescreenApiResponse
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class HomescreenRepositoryImpl(
    private val apiService: HomescreenApiService,
    private val localStorage: HomescreenLocalStorage,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : HomescreenRepository {

    override val initialScreenLink: Single<DhOptional<CommonAction>>
        get() {
            // Only an internal app link counts. Any other action type, or no action at all, fails
            // the safe cast and gives an empty DhOptional.
            return apiService.getHome().map {
                DhOptional(it.initialScreenAction as? CommonActionInternalAppLink)
            }
        }

    override fun syncHomescreen(): Completable {

        // getHome is a Single, so this source emits at most one response, and the zip below makes
        // at most one pair.
        val homescreenSource = apiService.getHome().toObservable()
        // The drawer layout comes back as a raw JSON string from the shared cached network call
        // and is parsed here. A null parse result throws inside map, and that fails the sync.
        val drawerSource = sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString("layout_settings/drawers")
                .map { moshi.adapter(HomescreenDrawerResponse::class.java).fromJson(it)!! }

        // zip waits for both sources and pairs them. If either one errors, nothing is saved and
        // the returned Completable errors.
        return Observable.zip<HomescreenApiResponse, HomescreenDrawerResponse, Pair<HomescreenApiResponse, HomescreenDrawerResponse>>(
            homescreenSource, drawerSource, BiFunction { homescreen, drawer ->
                Pair(homescreen, drawer)
            }
        )
            .flatMapCompletable { (response, drawerResponse) ->

                val showPickerDropDown = response.proxyPickerSettingsDialog != null

                // showPicker is true exactly when a proxy picker dialog was returned; a null
                // dialog stores false. All saves are subscribed together. The sync completes only
                // when every save has completed, and the first failing save errors it.
                return@flatMapCompletable Completable.mergeArray(
                    localStorage.saveToolbar(
                        response.toolbar,
                        showPickerDropDown,
                        response.proxyPickerSettingsDialog
                    ),
                    localStorage.saveHomescreen(response.homescreen),
                    localStorage.savePageBuilderHomescreen(response.homescreenPageBuilder),
                    localStorage.saveBottomNavigation(response.bottomNavigation),
                    localStorage.saveAppStartPopup(response.appStartPopup),
                    localStorage.saveAppSystemMessage(response.appStartSystemMessage),
                    localStorage.saveDrawerContent(drawerResponse)
                )
            }
    }

    override val homescreen: Observable<HomeScreenData>
        get() {
            // distinctUntilChanged drops a value equal, by equals, to the one just before it, so
            // re-saving an unchanged homescreen does not notify subscribers again.
            return localStorage.homescreen.distinctUntilChanged()
        }

    override val drawer: Single<HomescreenDrawerResponse>
        get() {
            return apiService.getDrawer()
        }

    override val homescreenPageBuilder: Observable<DhOptional<PageBuilderPage>>
        get() {
            return localStorage.pageBuilderHomeScreen.distinctUntilChanged()
        }

    override val homescreenDrawer: Observable<HomescreenDrawerResponse>
        get() = localStorage.drawerContent.distinctUntilChanged()

    override val homescreenBottomNavigation: Observable<BottomNavigation>
        get() = localStorage.homescreenBottomNavigation.distinctUntilChanged()

    /**
     * This stream and the system message stream are not deduplicated, so every emission from
     * storage passes through, repeats included.
     */
    override val homescreenAppStartPopup: Observable<DhOptional<AppStartPopup>>
        get() = localStorage.appStartPopup

    override val homescreenAppSystemMessage: Observable<DhOptional<AppSystemMessage>>
        get() = localStorage.appSystemMessage

    override val homescreenToolbar: Observable<ToolbarPickerPair>
        get() = localStorage.homescreenToolbar.distinctUntilChanged()

    override fun dismissEmergencyAlert(): Completable = apiService.dismissEmergencyAlert()

    override val emergencyAlert: Single<EmergencyAlertResponse>
        get() = apiService.getEmergencyAlert()

    companion object {
        private const val PREF_NAME = "homescreen_repo_prefs"
        private const val KEY_INITIAL_SCREEN_LAUNCH_COUNT = "launch_count"

        // Uses the application context so the returned preferences hold no Activity. MODE_PRIVATE
        // keeps the file private to this app.
        fun createSharedPrefs(context: Context): SharedPreferences {
            return context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }

}
