/*
 * Decides which screen, if any, opens first at app start. It fetches the initial screen link from
 * HomescreenRepository and drops internal app links when a provider is logged in, or when the link
 * is a MyChart link and MyChart is already authed. It records the launch count in its own
 * SharedPreferences, so a link is shown at most once per launch. getInitialScreenFlow turns the
 * chosen action into an Mvvm flow.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import android.content.SharedPreferences
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.homescreen.api.AppLaunchCounter
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.InitialScreenProvider
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import io.reactivex.Single
import io.reactivex.SingleSource

/**
 * sharedPrefs is expected to come from createSharedPrefs, so the stored launch count stays in this
 * class's own preference file.
 */
class InitialScreenProviderImpl(
    private val appLaunchCounter: AppLaunchCounter,
    private val myChartStatusProvider: MyChartAuthStatusProvider,
    private val commonActionHandler: CommonActionHandler,
    private val homescreenRepository: HomescreenRepository,
    private val providerLogin: ProviderLoginProvider,
    private val sharedPrefs: SharedPreferences
) : InitialScreenProvider {

    override fun getInitialScreenAction(): Single<DhOptional<CommonAction>> {
        val currentLaunchCount = appLaunchCounter.currentAppLaunchCount()
        // Both counts are read when the method is called, not when the Single is subscribed. The
        // default of -1 means the first run always differs from any real launch count.
        val lastSeenLaunchCount = sharedPrefs.getInt(KEY_INITIAL_SCREEN_LAUNCH_COUNT, -1)

        val isProviderLoggedIn = providerLogin.isAuthed()
        // This is true when the Initial Screen has not yet been returned this launch. For example,
        // with current 5 and stored 4 the link is fetched, but with both at 5 the method returns
        // empty.
        val isInitialScreenOnFirstAppLaunchOnly = currentLaunchCount != lastSeenLaunchCount

        // Return early with an empty optional if we already showed the Initial Screen this launch.
        if (!isInitialScreenOnFirstAppLaunchOnly) {
            return Single.just(DhOptional(null))
        }

        return homescreenRepository
            .initialScreenLink
            .map {
                // The fetched item may be null, and then an empty optional is returned.
                val maybeAppLink = it.item // May be null.

                var commonAction = maybeAppLink
                // Only internal app links are checked against login state. Other action types pass
                // through unchanged.
                if (commonAction is CommonActionInternalAppLink) {
                    // Is initial App Link a MyChart link.
                    val isMyChartLink = commonActionHandler.isInAppLinkMyChart(commonAction)
                    // A logged in provider, or a MyChart link while logged into MyChart,
                    // falls back to the default host Home screen.
                    if (isProviderLoggedIn) {
                        commonAction = null
                    }
                    // The MyChart rule applies even when no provider is logged in.
                    if (isMyChartLink && myChartStatusProvider.isAuthed()) {
                        commonAction = null
                    }
                }

                // The count is saved only when an action is returned. So if the link is missing or
                // dropped, a later call in the same launch fetches it again. The write happens on
                // subscription, inside map.
                if (commonAction != null) {
                    // Store the launch counter to ensure the Initial Screen link is not shown twice
                    // within the same launch.
                    sharedPrefs.edit()
                        .putInt(KEY_INITIAL_SCREEN_LAUNCH_COUNT, currentLaunchCount)
                        .apply()
                }

                return@map DhOptional(commonAction)
            }
    }

    /**
     * An empty action maps to Mvvm.Flow.None. Any other action is resolved by
     * commonActionHandler.getFlowForAction.
     */
    override fun getInitialScreenFlow(): Single<Mvvm.Flow> {
        return getInitialScreenAction()
            .flatMap {
                val action = it.item

                val flowOrNone = if (action == null) {
                    Mvvm.Flow.None
                } else {
                    return@flatMap commonActionHandler.getFlowForAction(action)
                }

                return@flatMap Single.just(flowOrNone)
            }
    }

    companion object {
        private const val PREF_NAME = "initial_screen_repo_prefs"
        private const val KEY_INITIAL_SCREEN_LAUNCH_COUNT = "launch_count"

        /**
         * Uses the application context so the preferences do not hold a reference to an activity.
         */
        fun createSharedPrefs(context: Context): SharedPreferences {
            return context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }
}
