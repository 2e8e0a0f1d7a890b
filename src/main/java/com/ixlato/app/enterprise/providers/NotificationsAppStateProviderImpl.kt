/*
 * Reports app state to the notifications library. The user counts as logged in when the auth token
 * is non-empty. When logged out, the requested intent is swapped for the splash launch.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import android.content.Intent
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.notifications.DhNotificationsSingleton

class NotificationsAppStateProviderImpl(
    private val context: Context,
    private val apiProvider: ApiProvider,
    override val lifeCycleTracker: DhLifecycleTracker,
) : DhNotificationsSingleton.AppStateListener {
    /**
     * Both arguments are ignored, so the requested screen and its back stack are dropped in favour
     * of one splash intent.
     */
    override fun getLoggedOutIntents(intentToLaunch: Intent, intentBackStack: List<Intent>) = arrayOf(
        SplashActivity.getLaunchIntent(context)
    )

    override fun isLoggedIntoApp() = !apiProvider.authToken.isNullOrEmpty()
}
