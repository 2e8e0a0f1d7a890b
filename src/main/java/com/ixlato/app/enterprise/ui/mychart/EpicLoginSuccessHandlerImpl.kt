/*
 * Routes the user to a destination after a successful MyChart login, based on the kind of
 * post-login action, and tells listeners that login has finished. Each branch that reaches a
 * destination first emits on the relay and then calls either the flow or the intent callback. Two
 * cases retry by recursing with the DEFAULT action: a deep link the provider resolves to None, and
 * a springboard with no homepage intent.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.content.Intent

import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.mvvm.Mvvm
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

class EpicLoginSuccessHandlerImpl(private val epicIntentProvider: EpicIntentProvider) :
    EpicLoginSuccessHandler {

    /**
     * A PublishRelay keeps no past values, so only subscribers present at the time of emission
     * hear the signal. Unit carries no data, only the event.
     */
    private val myChartPostLoginCompleteRelay = PublishRelay.create<Unit>()

    override val onSuccessfulLoginComplete: Observable<Unit>
        get() = myChartPostLoginCompleteRelay

    override fun handleDeepLink(
        postLoginAction: MyChartPostLoginAction,
        flowHandler: (Mvvm.Flow) -> Unit,
        intentHandler: (Intent) -> Unit
    ) {
        when (postLoginAction) {
            is MyChartPostLoginAction.EpicDeepLink -> {
                // No person is given here, unlike the authenticated link path, which may pass the
                // current person.
                val result = epicIntentProvider.getDeepLinkIntentWithData(null, postLoginAction.epicDeepLink)
                // The None branch emits nothing itself; it retries with the DEFAULT action, which
                // then signals and routes.
                when (result) {
                    is EpicIntentProvider.DeepLinkResult.Picker -> {
                        // The relay fires before navigation, so listeners are notified before the
                        // picker flow is handed off.
                        myChartPostLoginCompleteRelay.accept(Unit)
                        flowHandler(MyChartAppLink.pickerFlow(result))
                    }
                    is EpicIntentProvider.DeepLinkResult.DeepLinkIntent -> {
                        myChartPostLoginCompleteRelay.accept(Unit)
                        intentHandler(result.result)
                    }
                    is EpicIntentProvider.DeepLinkResult.None ->
                        handleDeepLink(MyChartPostLoginAction.DEFAULT, flowHandler, intentHandler)
                }
            }
            is MyChartPostLoginAction.Gemini -> {
                myChartPostLoginCompleteRelay.accept(Unit)
                // Opens the home tabs flow, which also finishes the current activity.
                flowHandler(INITIAL_SCREEN_FLOW)
            }
            is MyChartPostLoginAction.EpicSpringboard -> {
                myChartPostLoginCompleteRelay.accept(Unit)
                getHomePageIntent(intentHandler, flowHandler)
            }
        }
    }

    private fun getHomePageIntent(
        intentHandler: (Intent) -> Unit,
        flowHandler: (Mvvm.Flow) -> Unit
    ) {
        // This is null when the provider holds no homepage intent, and then the DEFAULT action
        // decides where to go.
        val homepageIntent = epicIntentProvider.getHomepageIntent().item
        if (homepageIntent != null) {
            intentHandler(homepageIntent)
        } else {
            // If we can't find a homepage, then use the default.
            handleDeepLink(MyChartPostLoginAction.DEFAULT, flowHandler, intentHandler)
        }
    }

    companion object {
        private val INITIAL_SCREEN_FLOW = HomescreenTabsActivity.Flow
    }
}
