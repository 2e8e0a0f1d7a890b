/*
 * Turns app-link URIs into launch intents and back stacks for the app-linker library.
 * getIntentForUri asks the common action handler for a modal flow for the URI and builds an intent
 * from it. getAppLinkerItem pairs that intent with the result of getBackStackForUri. When no real
 * screen is open, the splash view model's deep-link auth runs and the home screen is placed
 * beneath the linked screen.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.app.enterprise.ui.splash.SplashViewModel
import com.ixlato.lib.applinker.AppLinkerItem
import com.ixlato.lib.applinker.DhAppLinkerShadowActivity
import com.ixlato.lib.applinker.DhAppLinkerSingleton
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.homescreen.ui.placeholder.PlaceholderActivity
import com.ixlato.lib.mvvm.FlowActivity
import io.reactivex.Single
import timber.log.Timber

internal fun Uri.isHomeScreenAppLink() = authority == CommonActionHandlerImpl.AppLink.HOME.authority

/**
 * True when nothing is tracked, or when the only tracked activity is one of the two link shadow
 * activities. Two trackers give false, even if both are shadows.
 */
private fun List<DhLifecycleTracker.Tracker>?.isEmptyOrJustAppLinkShadow() =
  this.isNullOrEmpty() ||
    (this.size == 1 && this.last().clzz == DhAppLinkerShadowActivity::class.java.canonicalName) ||
    (this.size == 1 && this.last().clzz == "com.ixlato.lib.dynamiclinks.DhDynamicLinkShadowActivity")

internal class AppLinkHandler(
  private val lifecycleTracker: DhLifecycleTracker,
  private val commonActionHandler: CommonActionHandler,
  private val context: Context
) : DhAppLinkerSingleton.LinkHandler {

  // Resolved from Koin on first access, not at construction.
  private val splashViewModel: SplashViewModel by koin.inject()

  override fun getIntentForUri(uri: Uri): Single<Intent> {
    return commonActionHandler.getFlowForAction(CommonActionInternalAppLink.modal(uri.toString()))
      .map {
        when {
          // A placeholder flow means the router matched no authority for this link, so the home
          // screen is launched instead.
          it is PlaceholderActivity.Flow -> {
            Timber.e("ERROR with app link: $uri returned a placeholder activity, showing home screen instead")
            HomescreenTabsActivity.getLaunchIntent(context)
          }
          // With no real screen open, authForDeepLink runs before the linked screen's intent is
          // built.
          lifecycleTracker.getCurrentActivities().isEmptyOrJustAppLinkShadow() -> {
            splashViewModel.authForDeepLink()
            (it as FlowActivity).getLaunchIntent(context)
          }
          else -> (it as FlowActivity).getLaunchIntent(context)
        }
      }
  }

  override fun getAppLinkerItem(uri: Uri) =
    getIntentForUri(uri)
      .map { intent ->
        AppLinkerItem(
          intent = intent,
          backStack = getBackStackForUri(uri, intent).toList()
        )
      }

  override fun getBackStackForUri(
    uri: Uri,
    intentForBackStack: Intent
  ): Array<Intent> {
    return when {
      // On a cold start with a non-home link, for example a locations link, the back stack is one
      // home intent, so pressing back lands on home. Home links, or an app that already has
      // screens, get an empty stack.
      lifecycleTracker.getCurrentActivities().isEmptyOrJustAppLinkShadow() &&
        !uri.isHomeScreenAppLink() -> {
        arrayOf(HomescreenTabsActivity.getLaunchIntent(context))
      }
      else -> arrayOf()
    }
  }
}
