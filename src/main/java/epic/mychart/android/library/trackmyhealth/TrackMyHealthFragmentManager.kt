/*
 * Adapts the shared web view fragment manager for the Track My Health pages. It builds page
 * parameters that describe the device's health data source and whether Health Connect is enabled.
 * On the app-foregrounded broadcast it can reload the connection-details page. It sends the Health
 * Connect onboarding deep link to a result-returning launch and passes every other link to the
 * base handling. After each page load it asks the Track My Health fragment to refresh its linked
 * sources.
 */
package epic.mychart.android.library.trackmyhealth

import android.content.Context

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.utilities.nullIfTrue

import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler
import epic.mychart.android.library.healthlinks.HealthConnectUtils
import epic.mychart.android.library.springboard.BaseFeatureType

internal class TrackMyHealthFragmentManager : MyChartWebViewFragmentManager() {
    companion object {
        /**
         * @return the list of Parameters that need to be provided to our webpages.
         */
        @JvmStatic
        fun getParameters(context: Context): List<Parameter> {
            // devicePlatform is the string form of the detected data source's value, and
            // healthConnectAvailable is the Boolean rendered as "true" or "false".
            val helper = HealthConnectUtils.helper

            return mutableListOf(
                Parameter(
                    "devicePlatform",
                    helper.getDataSource(context, GoogleFitSyncScheduler(context)).value.toString()
                ),
                Parameter(
                    "healthConnectAvailable",
                    helper.isHealthConnectEnabled(context).toString()
                )
            )
        }
    }

    /**
     * Only this single action is subscribed, so onBroadcastReceived is driven by app-foreground
     * events.
     */
    override fun getBroadcastActions(): List<String> {
        return listOf("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED")
    }

    override fun onBroadcastReceived(fragment: MyChartWebViewFragment, receivedIntentAction: String?) {
        if (nullIfTrue("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" == receivedIntentAction) != null) {
            return
        }
        // Without a current URI or path there is no page to check, so nothing reloads.
        val currentUri = fragment.currentUri ?: return
        val uriPathSegment = currentUri.path ?: return

        // The match is a case-insensitive substring test, so any path that contains this segment,
        // deeper paths included, triggers a reload.
        if (uriPathSegment.contains("app/track-my-health/connection-details", true)) {
            fragment.reloadPage()
        }
    }

    override fun handleDeepLink(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        orgInfo: PEOrganizationInfo?
    ) {
        val context = fragment.context ?: return

        // The safe cast sends links that are not DeepLink instances to the base handling through
        // the else branch.
        val healthLinkDeeplink = deepLink as? DeepLink
        if (healthLinkDeeplink?.featureType == BaseFeatureType.HEALTH_CONNECT_ONBOARDING) {
            // Request code 9791 must match the check in
            // TrackMyHealthWebViewFragment.onActivityResult. There, RESULT_OK switches the source
            // to Health Connect, and any other result shows the reconnect dialog.
            DeepLinkManager.Companion.startDeepLinkForResult(
                context, deepLink as DeepLink,
                9791, fragment
            )
        } else {
            super.handleDeepLink(fragment, deepLink, orgInfo)
        }
    }

    override fun onPageLoaded(fragment: MyChartWebViewFragment) {
        super.onPageLoaded(fragment)
        // Source refresh runs only when HEALTH_LINKS is enabled and the fragment is the Track My
        // Health subclass. Repeated page loads are cheap because refreshSources returns at once
        // after account info has loaded.
        if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled()) {
            (fragment as? TrackMyHealthWebViewFragment)?.refreshSources()
        }
    }
}
