/*
 * Bootstraps the app process: it starts Koin dependency injection, then sets up date-time support,
 * crash reporting and Firebase, and then wires shared singletons with implementations fetched from
 * Koin. Every koin.get() call depends on the module list registered first, so startKoin must stay
 * at the top of onCreate. Sign-in state is kept through MyChartAuthStatusProvider: it is reset on
 * startup, on logging out of Epic and on idle timeout, and the last two also route the user to
 * HomescreenTabsActivity.
 */
package com.ixlato.app.enterprise

import android.app.Application
import com.ixlato.app.enterprise.providers.AppLinkHandler
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.analytics.firebase.DhFirebaseTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.applinker.DhAppLinkerSingleton
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.component.di.aclModule
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.toolbar.DhToolbarProvider
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.crashreporting.DhCrashReportingTree
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.milton.commonViewModule
import com.ixlato.lib.milton.setu.EpicApplicationHelper
import com.ixlato.lib.milton.setu.EpicIdleTimerManager
import com.ixlato.lib.milton.setu.version.epicSetuModule
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsTracker
import com.ixlato.lib.milton.shared.common.commonSharedModule
import com.ixlato.lib.notifications.DhNotificationsSingleton
import com.ixlato.lib.rxscheduler.rxSchedulerModule
import com.ixlato.lib.webview.DhWebViewSingleton
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Koin must be running before any koin.get() below; resolving a dependency earlier would
        // fail because no module would yet be registered.
        startKoin {
            androidLogger(Level.NONE)
            androidContext(this@AppApplication)
            // The module list is fixed at startup, and commonSharedModule receives the app's
            // version name read from the package at this moment.
            modules(
                listOf(
                    aclModule,
                    rxSchedulerModule,
                    epicSetuModule,
                    appModule,
                    commonViewModule,
                    commonSharedModule(
                        false,
                        DhUtils.getVersionName(applicationContext)
                    ),
                    featureModules
                )
            )
        }

        // Initialize Threetenabp library, it is used for date time calculations and conversions.
        AndroidThreeTen.init(this)

        // Initialize Firebase; the crash reporting tree below reaches Crashlytics through it
        FirebaseApp.initializeApp(this)

        // Plant a crash reporting tree for sending crashes
        DhCrashReportingTree.plant(true)

        // Register the analytics trackers that every DhTrackerSingleton event and screen goes to:
        // Firebase Analytics and the platform's batch analytics, whose upload loop starts here.
        val sharedAnalyticsTracker: SharedAnalyticsTracker = koin.get()
        DhTrackerSingleton.addTracker(DhFirebaseTracker(this, true))
            .addTracker(sharedAnalyticsTracker)
        sharedAnalyticsTracker.startSyncingEvents()

        // Declare the lifecycle manager
        val lifecycleManager: DhLifecycleTracker = koin.get()
        // Registering here, before any activity exists, lets the tracker receive callbacks from
        // the very first activity.
        registerActivityLifecycleCallbacks(lifecycleManager)


        // Initialize all our singletons

        // Init the Applinker library
        val linkHandler: AppLinkHandler = koin.get()
        // The link handler comes from Koin, so its concrete class is decided by the registered
        // modules, not here.
        DhAppLinkerSingleton.init(
            this@AppApplication, DhAppLinkerSingleton.Builder().linkHandler(linkHandler)
        )

        // Inject our toolbar styler
        val styler: DhToolbarProvider.StyleListener = koin.get()
        DhToolbarProvider.getInstance().styleListener = styler

        // Provide our webview singleton with a provider
        val webProvider: DhWebViewSingleton.Provider = koin.get()
        DhWebViewSingleton.init(webProvider)

        // Notifications singleton with appStateListener reference
        val notificationsListener: DhNotificationsSingleton.AppStateListener = koin.get()
        DhNotificationsSingleton.init(notificationsListener)

        // Reset the MyChart auth status on startup
        val authStatusProvider: MyChartAuthStatusProvider = koin.get()
        // MainScope runs on the main dispatcher, so this reset is only queued here and runs after
        // onCreate has returned.
        MainScope().launch { authStatusProvider.setAuthStatus(false) }

        // initialize the EpicAppHelper

        val epApplicationHelper: EpicApplicationHelper = koin.get()
        // In postLogOutActivityIntent the lambda's value is the launch intent built last; the auth
        // reset is started in a separate coroutine and is not awaited before that intent is returned.
        epApplicationHelper.init(
            application = this,
            personRepository = koin.get(),
            postLogOutActivityIntent = {
                MainScope().launch {
                    authStatusProvider.setAuthStatus(false) // Resets the auth status
                }
                HomescreenTabsActivity.FlowWithAuthority("mychart").getLaunchIntent(
                    this@AppApplication
                )
            },
            nonEpicLogoutActivity = listOf(HomescreenTabsActivity::class.java))

        // initialize the IdleTimerManager
        val epicIdleTimerManager: EpicIdleTimerManager = koin.get()
        // Inside the one coroutine the auth reset comes before startActivity, so the timeout
        // screen opens only after setAuthStatus(false) has been called.
        epicIdleTimerManager.setTimeoutListener({
            MainScope().launch {
                authStatusProvider.setAuthStatus(false)
                startActivity(HomescreenTabsActivity.FlowForTimeout.getLaunchIntent(this@AppApplication))
            }
        })
    }
}
