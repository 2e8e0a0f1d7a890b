/*
 * Hosts the Track My Health web pages and coordinates linking an external health data source with
 * them. onCreate chooses the source, registers the Health Connect permission launcher, and
 * registers a receiver for device-platform updates. After page loads the manager calls
 * refreshSources, which requests external account info. Two flags set by the callbacks ensure that
 * checkAndSync proceeds only after every pending lookup has reported back. checkAndSync then
 * either launches Health Connect onboarding, whose result returns through onActivityResult, or
 * offers a reconnect dialog.
 */
package epic.mychart.android.library.trackmyhealth

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.PermissionController

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.broadcast.createIntentFilterFromActions

import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthlinks.ExternalAccountHelper
import epic.mychart.android.library.healthlinks.ExternalAccountInfo
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler
import epic.mychart.android.library.healthlinks.HealthConnectUtils
import epic.mychart.android.library.healthlinks.HealthLinksActivity
import epic.mychart.android.library.utilities.SystemPreferences

internal class TrackMyHealthWebViewFragment : MyChartWebViewFragment() {

    /**
     * These lateinit fields are assigned only in onCreate when a context exists. refreshSources,
     * checkAndSync and showReconnectDialog read them, so those methods depend on that setup having
     * run.
     */
    private lateinit var jobScheduler: GoogleFitSyncScheduler
    private lateinit var launcher: ActivityResultLauncher<Set<String>>
    private lateinit var source: FlowsheetReadingExternalSource

    /**
     * Starts as true when account info for the source is already available at creation, and in
     * that case refreshSources does nothing. Otherwise jobListener sets it after the load
     * finishes.
     */
    private var isLoaded = false
    /**
     * Set just before the receiver loads the updated URL and consumed in onPageLoadFinished, so
     * the old-parameter URL does not stay in the back history.
     */
    private var shouldClearHistory = false
    /**
     * Lowered while the Health Connect account lookup is pending. healthConnectListener raises it
     * again on success and on failure alike.
     */
    private var canSync = true

    companion object {
        @JvmStatic
        fun newInstance(
            args: MyChartWebArgs?, title: String?, buttonStyle: MyChartWebViewFragment.ButtonStyle,
            shouldRefreshOnLoad: Boolean, suppressSessionCleanup: Boolean
        ): TrackMyHealthWebViewFragment {
            val fragment: TrackMyHealthWebViewFragment = TrackMyHealthWebViewFragment()
            val bundle: Bundle = Bundle()

            bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args)

            // The same manager instance is written into the arguments through putArguments and
            // also set directly on the fragment.
            val manager: MyChartWebViewFragmentManager = TrackMyHealthFragmentManager()
            putArguments(bundle, manager, title, buttonStyle, shouldRefreshOnLoad, suppressSessionCleanup)

            fragment.arguments = bundle
            fragment.manager = manager

            return fragment
        }
    }

    private fun launchWorkflow(sourceWorkflow: HealthLinksActivity.SourceWorkflow) {
        // Builds a HEALTH_LINKS deep link that carries the workflow value under "sourceWorkflow".
        // If no manager is set, nothing is launched.
        val linkedSourceMap = hashMapOf("sourceWorkflow" to sourceWorkflow.value)

        val healthLinksDeepLink = DeepLinkManager.Companion.createDeepLink(
            "epichttp://",
            DeepLinkFeatureIdentifier.HEALTH_LINKS,
            linkedSourceMap
        )
        manager?.handleDeepLink(this, healthLinksDeepLink, organizationInfo)
    }

    override fun onPageLoadFinished(url: String?) {
        super.onPageLoadFinished(url)

        if (shouldClearHistory) {
            webView?.clearHistory()
            // The flag is reset so that only the load started by the receiver clears history.
            shouldClearHistory = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When there is no context, all setup is skipped and the lateinit fields remain
        // unassigned.
        context?.let {
            // Register the receiver for device platform updates
            BroadcastManager.registerReceiver(
                it, devicePlatformReceiver,
                createIntentFilterFromActions("UPDATE_DEVICE_PLATFORM")
            )

            jobScheduler = GoogleFitSyncScheduler(it)

            // Registered during onCreate, because AndroidX requires result launchers to be
            // registered before the fragment is started.
            launcher = registerForActivityResult(
                PermissionController.createRequestPermissionResultContract(),
                jobScheduler.permissionsResultHandler
            )

            source = HealthConnectUtils.helper.getDataSource(it, jobScheduler)
            isLoaded = ExternalAccountInfo.forSource(source) != null
        }
    }

    override fun onDestroy() {
        // Unregister the receivers
        context?.let {
            // Pairs with the registration in onCreate, so the receiver does not outlive the
            // fragment.
            BroadcastManager.unregisterReceiver(it, devicePlatformReceiver)
        }
        super.onDestroy()
    }

    fun refreshSources() {
        if (isLoaded) return

        val accountId: String = jobScheduler.linkedId
        // jobListener handles the result. A failed load leaves isLoaded false, so a later
        // refreshSources call tries again.
        ExternalAccountHelper.loadExternalAccountInfo(accountId, source, jobListener)

        // If Health Connect is available and our source is Google Fit, we need to
        // check if we have a Health Connect external account
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT &&
            HealthConnectUtils.helper.isHealthConnectEnabled(context)
        ) {
            // Example: both loads are pending. jobListener finishes first and sets isLoaded, but
            // checkAndSync stops because canSync is false. When the Health Connect lookup reports
            // back, canSync becomes true and the sync runs. Whichever callback finishes last
            // triggers the work.
            canSync = false
            ExternalAccountHelper.loadExternalAccountInfo(
                "",
                FlowsheetReadingExternalSource.HEALTH_CONNECT,
                healthConnectListener
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9791) {
            if (resultCode == Activity.RESULT_OK) {
                // The source switches for this fragment before the onboarding workflow starts. Any
                // result other than RESULT_OK, cancellation included, leads to the reconnect
                // dialog instead.
                source = FlowsheetReadingExternalSource.HEALTH_CONNECT
                launchWorkflow(HealthLinksActivity.SourceWorkflow.HEALTH_CONNECT_ONBOARDING)
            } else {
                showReconnectDialog()
            }
        }
    }

    private val jobListener: ExternalAccountHelper.ExternalAccountInfoCallback =
        object : ExternalAccountHelper.ExternalAccountInfoCallback {
            // A failure sets neither flag, so no sync is attempted from this load.
            override fun onFailure(result: WebServiceResult?) {}

            override fun onLoaded() {
                isLoaded = true
                checkAndSync()
            }
        }

    private val healthConnectListener: ExternalAccountHelper.ExternalAccountInfoCallback =
        object : ExternalAccountHelper.ExternalAccountInfoCallback {
            override fun onFailure(result: WebServiceResult?) {
                // A failure is handled the same way as a completed load
                onLoaded()
            }

            override fun onLoaded() {
                canSync = true
                checkAndSync()
            }
        }

    private val devicePlatformReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            webView?.let {
                // Without a loaded URL there is nothing to rewrite, and the broadcast is ignored.
                val currentUrl: String = it.url ?: return

                val loadUrl: String = WebUtil.setUrlParameter(
                    currentUrl,
                    "devicePlatform",
                    intent?.getStringExtra("devicePlatform") ?: source.value.toString()
                ) ?: return

                shouldClearHistory = true
                webView?.loadUrl(loadUrl)
            }
        }
    }

    private fun checkAndSync() {
        // Both gates must be open. isLoaded comes from the main account load, and canSync is
        // lowered while a Health Connect lookup is pending.
        if (!isLoaded || !canSync) return

        val info: ExternalAccountInfo = ExternalAccountInfo.forSource(source) ?: return
        // Runs removeDevice first and then promptNewRows, which receives this fragment and the
        // permission launcher.
        jobScheduler.removeDevice(info)
        jobScheduler.promptNewRows(info, this, launcher)

        // When external linking is not allowed for the source, neither onboarding nor the
        // reconnect dialog is offered.
        if (info.isAllowExternalLinking) {
            // Example: the source is Google Fit and linked, Health Connect info allows linking,
            // and the helper says to show onboarding. The onboarding link is launched and the
            // reconnect dialog is skipped. If any of these conditions fails, control falls through
            // to the dialog.
            if (info.source == FlowsheetReadingExternalSource.GOOGLE_FIT &&
                (jobScheduler.isAccountLinked() || jobScheduler.isSourceLinkedToAccount(source))
            ) {
                val ha = ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT)
                if (ha?.isAllowExternalLinking == true &&
                    activity?.let { HealthConnectUtils.helper.shouldShowOnboarding(it) } == true
                ) {
                    val healthLinksDeepLink = DeepLinkManager.Companion.createDeepLink(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING,
                        null
                    )
                    // The manager launches links whose featureType is HEALTH_CONNECT_ONBOARDING
                    // for a result under 9791, and onActivityResult in this class handles that
                    // result.
                    manager?.handleDeepLink(this, healthLinksDeepLink, organizationInfo)

                    return
                }
            }

            showReconnectDialog()
        }
    }

    private fun showReconnectDialog() {
        // When the source is not linked to an account, nothing is shown.
        if (jobScheduler.isSourceLinkedToAccount(source)) {
            // Show a Dialog explaining that they need to reconnect
            val listener: DialogHelper.ButtonListener = object : DialogHelper.ButtonListener {
                override fun onPositiveButtonClick(dialog: DialogInterface, which: Int) {
                    // Forgets the stored linked user for the source and reloads the page, so the
                    // page reflects the unlinked state.
                    SystemPreferences.remove(
                        TrackMyHealthUtils.getLinkedUserKey(source)
                    )

                    webView?.reload()
                }

                override fun onNegativeButtonClick(dialog: DialogInterface, which: Int) {
                    // Declining starts the disconnect workflow through a HEALTH_LINKS deep link.
                    launchWorkflow(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT)
                }

                override fun onDismiss(dialog: DialogInterface) {}
            }

            TrackMyHealthUtils.showRelinkDialog(context, source, listener)
        }
    }
}
