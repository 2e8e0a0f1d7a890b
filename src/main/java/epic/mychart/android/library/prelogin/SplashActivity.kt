/*
 * Shows a splash layout and then does one of two things: it routes an incoming view link into the
 * deep-link handlers, or, after a resource-defined delay, opens login for an unauthenticated user.
 * onCreate restores intentLoopStarted, finishes a relaunched instance that has nothing to do and
 * schedules the login launch once per loop, then runs handleViewIntent and a Health Connect sync.
 * deepLinkHandled is set by handleViewIntent and activityStarted by the startActivity override.
 * Together they steer the delayed launchLoginIfNeeded toward only finishing instead of opening
 * login. intentLoopStarted survives system recreation through the saved state, so the delayed
 * launch is not scheduled twice.
 */
package epic.mychart.android.library.prelogin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam

import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.OrgMismatchAlertProvider
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows a splash screen on application start and, after a delay, switches to the login screen.
 * Incoming deep link intents are handled here as well.
 */
open class SplashActivity : PreLoginMyChartActivity() {

    /**
     * This flag is set when a link executed or its unsupported alert was shown, and it stops the
     * delayed login launch from opening login over the link's result.
     */
    private var deepLinkHandled: Boolean = false
    /**
     * This flag is set by the startActivity override, including by the login launch itself. Once
     * it is true, launchLoginIfNeeded only requests a finish.
     */
    private var activityStarted: Boolean = false
    //region Loop-stopping variables
    // Splash screen needs to decide when to finish or to stay open, so we pass loop information through an in-memory
    // variable if activity instance is preserved and to the saved instance state if it is destroyed
    private var intentLoopStarted: Boolean = false
    //endregion

    private val loginLaunchGuard = AtomicBoolean()

    /**
     * Set by requestFinish: the splash finishes once another screen covers it (onStop), so an alert
     * it shows stays up while it is in front.
     */
    private var finishRequested: Boolean = false

    private fun requestFinish() {
        finishRequested = true
    }

    /**
     * Calls Activity.finish() if the current instance was brought to the front.
     */
    private fun finishIfReopened() {
        // The flag bit is set only when an existing instance is reused. On a fresh launch the
        // masked result is 0 and nothing finishes.
        val isRestored: Boolean = (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0
        if (isRestored) { //If this was brought to the front, finish.
            finish()
        }
    }

    /**
     * Whether or not the user is currently authenticated.
     */
    private fun isAuthenticated(): Boolean = WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED

    /**
     * Calls finish() on restore unless the intent contains a data uri and the current user is authenticated.
     */
    private fun finishIfUnauthenticatedRelaunch() {
        // Finish activity on relaunch if there is no authenticated user with a data uri already set
        val isRestored = (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0
        // For example, a reopened splash carrying a link for a signed-in user stays open so
        // handleViewIntent can run. A reopened splash without a link, or with a link but no
        // signed-in user, finishes.
        val hasDataAndAuthenticated = intent.data != null && isAuthenticated()
        if (isRestored && !hasDataAndAuthenticated) {
            finish()
        }
    }

    /**
     * Switches over to LoginActivity if the current user is unauthenticated, and we haven't already attempted to
     * handle a deep link. If another activity has already been started, only requests that this one finishes.
     */
    private fun launchLoginIfNeeded() {

        // Once this activity has started another one, a second launch is skipped and only the
        // finish request remains.
        if (activityStarted) {
            requestFinish()
            return
        }

        // The first call only arms the guard; the launch happens on a later call
        if (isAuthenticated() || deepLinkHandled || !loginLaunchGuard.getAndSet(true)) {
            return
        }

        // The finish is requested before starting the next screen. startActivity then sets
        // activityStarted, so any later call takes the early exit.
        requestFinish()

        //Launch the default login page
        //Self-submitted apps use their own launch intent instead of the LoginActivity.
        var to = Intent(this, LoginActivity::class.java)
        // applicationContext is checked before building the self-submitted launch intent; without
        // it, LoginActivity is used.
        if (MyChartManager.isSelfSubmittedApp() && applicationContext != null) {
            to = MyChartManager.getLaunchIntent(applicationContext)
        }
        startActivity(to)
    }

    companion object {
        const val MAX_INTENT_LOOPS = 8

        /**
         * Key under which the loop state is saved.
         */
        private const val INTENT_LOOP_STARTED_KEY: String = "epic.mychart.android.library.prelogin.SplashActivity#INTENT_LOOP_STARTED_KEY"

        /**
         * Returns the org ID of the current session for a deep link that doesn't carry an org ID of its own.
         */
        private fun findOrgId(context: Context, deepLink: DeepLink) : String? {
            // A link that names its own org, or is pending, gets no org ID here.
            if (deepLink.getOrgId() != null || deepLink.isPending) return null

            val api = getApplicationComponentAPI()
            // The current server's org ID is returned only for a logged-in session without an
            // active patient. handleViewIntent stores it as the OrgId param.
            if (api != null && api.isLoggedIn && (getApplicationComponentAPI()?.hasActivePatient() != true)) {
                return WebServer.getCurrentServer()?.getOrgId()
            }
            return null
        }
    }

    private fun handleViewIntent() {
        // Only ACTION_VIEW intents carrying a data URI are treated as deep links; ordinary
        // launches return here.
        if (intent?.data == null || intent?.action != Intent.ACTION_VIEW) {
            return
        }

        val deepLink = DeepLink(intent.data.toString())

        // Org-select and token-login links match by case-insensitive prefix against the link's
        // feature. They go to the prelogin handler and skip the options and org handling below.
        if (deepLinkFeatures.isNotEmpty()) {
            for (feature in deepLinkFeatures) {
                if (deepLink.getFeature()?.startsWith(feature, true) == true) {
                    PreloginDeeplinkManager.handleDeeplink(this, null, deepLink)
                    requestFinish()
                    finishIfReopened()
                    return
                }
            }
        }


        // These options are added to every other external link. SuppressH2GUnsupportedAlert is
        // removed again below if that failure comes back.
        deepLink.flags.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage)
        deepLink.flags.add(DeepLinkOption.SuppressH2GUnsupportedAlert)
        deepLink.flags.add(DeepLinkOption.ExternalDeepLink)
        deepLink.flags.add(DeepLinkOption.AwaitSecurity)


        if(!isAuthenticated()){
            deepLink.flags.add(DeepLinkOption.SwitchPersonContext)
        }
        var alertShown = false
        val urlOrgId = deepLink.getOrgId()
        // A link with its own org ID gets the mismatch alert provider. Its first callback records
        // that an alert was shown, and its second calls finishIfReopened.
        if (urlOrgId != null) {
            deepLink.flags.add(DeepLinkOption.ShowAlertForMismatchedOrg)
            deepLink.parameters[DeepLinkParam.AlertProvider] = OrgMismatchAlertProvider(urlOrgId, {alertShown = true}, {finishIfReopened()})
        } else {
            val loggedInOrg = findOrgId(this, deepLink)

            if (loggedInOrg != null){
                deepLink.parameters[DeepLinkParam.OrgId] = loggedInOrg
            }
        }

        // The result decides whether login may still open: both handled outcomes set
        // deepLinkHandled, and any other result leaves it false.
        val executeResult = DeepLinkManager.executeDeepLink(this, deepLink)
        when (executeResult) {
            WPAPIDeepLinkExecuteResult.ExecuteSuccess -> {
                deepLinkHandled = true
                requestFinish()

                // While an org alert is shown or the link is pending, a reopened instance stays
                // open; otherwise it finishes now.
                if (!alertShown && !deepLink.isPending) {
                    finishIfReopened()
                }
            }
            WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported -> {
                // The link is marked handled so login is skipped. The suppress option is removed
                // so the alert can appear, and dismissing the alert finishes the activity.
                deepLinkHandled = true
                deepLink.flags.remove(DeepLinkOption.SuppressH2GUnsupportedAlert)
                DeepLinkManager.showH2GUnsupportedAlert(this, deepLink, object : DialogHelper.DismissListener {
                    override fun onButtonClick(dialog: DialogInterface, which: Int) {
                    }

                    override fun onDismiss(dialog: DialogInterface) {
                        finish()
                    }
                })
            }
            else -> {
                // A failed link leaves deepLinkHandled false, so the delayed call can still open
                // login for an unauthenticated user.
                if (!alertShown && !deepLink.isPending ) {
                    finishIfReopened()
                }
            }
        }
    }

    /**
     * This property is initialised at construction, so it is ready before onCreate calls
     * handleViewIntent.
     */
    private val deepLinkFeatures: List<String> = listOf(DeepLinkFeatureIdentifier.ORG_SELECT.featureString, DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString)

    /**
     * Nothing is restored from a retained custom instance.
     *
     * @param data the new data that we may want to retain
     * @return always false
     */
    override fun restoreCustomInstance(data: Any?): Boolean = false

    /**
     * No default implementation for retained instance state.
     *
     * @return null
     */
    override fun buildRetainedState(): Any? = null

    /**
     * Nothing to restore as there is no retained state.
     *
     * @param inState savedInstanceState bundle - ignored
     */
    override fun onActivityStateRestored(inState: Bundle?) { }

    /**
     * Nothing to initialize.
     */
    override fun onInitialize() { }

    /**
     * No data load necessary - so this will always return true.
     *
     * @return true always
     */
    override fun isDataLoaded(): Boolean = true

    /**
     * Nothing to load - so this will always return true.
     *
     * @return true always
     */
    override fun hasRequiredData(): Boolean = true

    /**
     * Nothing to do since there is no data to load.
     */
    override fun onLoadSucceeded() { }

    /**
     * Nothing to do since there is no data to load.
     */
    override fun onLoadFailed() { }

    /**
     * Override standard onCreate to load up the splash screen and add a delay before switching to the login View.
     * For deep links, handles the Intent link.
     *
     * @param savedInstanceState previous state of activity for retained value checking
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Retrieve the loop state if needed (in case activity is ended by Android before finishing current cycle)
        intentLoopStarted = savedInstanceState?.getBoolean(INTENT_LOOP_STARTED_KEY) ?: false

        setContentView(R.layout.wp_splash) //Move on to the layout

        // This check runs before scheduling, so a relaunch that finishes here never sets the login
        // timer; handleViewIntent still runs below.
        finishIfUnauthenticatedRelaunch()
        if (!isFinishing && !intentLoopStarted) {
            val delay = resources.getInteger(R.integer.wp_splash_delay_millis).toLong()
            // The callback is posted to the main looper, so it runs on the UI thread after the
            // delay even if the activity has since finished. activityStarted and the guard decide
            // what it does then.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    launchLoginIfNeeded()
                },
                delay
            )
            // The immediate call arms the launch guard so that the delayed call performs the launch
            launchLoginIfNeeded()

            //Now that we've run the first cycle we need to switch from not run (default) to started.
            intentLoopStarted = true
        }

        // Link handling runs on every create, including recreation and relaunch, whether or not
        // the timer was scheduled.
        handleViewIntent()
        // A Health Connect data sync is requested on each splash creation.
        GoogleFitSyncScheduler(this).syncHealthConnectData(this)
    }

    /**
     * Remembers whether the intent loop has started so that it survives reloads by the system.
     *
     * @param outState Used to store values when the activity is reloaded by the system.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // This pairs with the read in onCreate. Without it, a recreated instance would schedule
        // the login launch again.
        outState.putBoolean(INTENT_LOOP_STARTED_KEY, intentLoopStarted)
    }

    /**
     * No state to handle - so this is blank intentionally.
     *
     * @param savedInstanceState ignored
     */
    override fun onSaveState(savedInstanceState: Bundle) { }

    override fun onStop() {
        super.onStop()
        if (finishRequested) {
            finish()
        }
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)

        // Any start from this activity, including the login launch, sets the flag, and
        // launchLoginIfNeeded then only requests a finish.
        activityStarted = true
    }
}
