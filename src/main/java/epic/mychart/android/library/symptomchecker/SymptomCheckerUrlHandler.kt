package epic.mychart.android.library.symptomchecker

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.appointments.ECheckInHelper
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.utilities.UrlUtil
import java.util.Locale

/**
 * Handles deep links from Symptom Checker link out.
 * The page navigation can lead to a variety of different
 * areas of MyChart, including deep-linked pages.
 */
internal class SymptomCheckerUrlHandler() : MyChartWebViewFragmentManager() {

    companion object {
        private const val KEY_LAUNCHED_WITH_TREE = "launchedWithTree"
    }

    /**
     * Stores the flag in the arguments bundle rather than a field, so handleDeepLink reads it from
     * getArgs().
     */
    constructor(launchedWithTree: Boolean) : this() {
        val args = Bundle()
        args.putBoolean(KEY_LAUNCHED_WITH_TREE, launchedWithTree)
        setArgs(args)
    }

    public override fun runMobileCloseScript(fragment: MyChartWebViewFragment, listener: MyChartWebViewFragment.OnAsyncActionCompleteListener?) {
        // The page's close handler runs first; the base close logic runs only from the script
        // callback, after evaluation completes.
        fragment.evaluateJavascript("\$\$WPSelfTriageUtil.OnMobileClose()") {
            super.runMobileCloseScript(fragment, listener)
        }
    }

    public override fun handleDeepLink(fragment: MyChartWebViewFragment, uri: Uri?, fromDeepLink: Boolean): Boolean {
        val args = getArgs()
        val launchedWithTree = args.getBoolean(KEY_LAUNCHED_WITH_TREE)
        // equals on a nullable String is false for a null uri or a missing parameter, so no
        // provider bio jump happens then.
        val providerBio = uri?.getQueryParameter("providerbio").equals("true")
        if (providerBio) {
            val urlParams = hashMapOf("url" to UrlUtil.appendQueryParameter(uri, "providerbio", "true").toString(), "mode" to "mychart")
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(context, DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.OPEN_URL, urlParams))
            return true
        }

        // Lowercased with Locale.ROOT so the substring checks ignore case without locale-specific
        // casing rules.
        val uriString = uri?.toString()?.lowercase(Locale.ROOT).orEmpty()
        val isEcheckin = uriString.contains("echeckin?")
        val isVisitsList = uriString.contains("visitslist")
        val isVisitDetails = uriString.contains("visitdetails")
        val isMessages = uri?.getQueryParameter("mode").equals("messages")
        val csn = uri?.getQueryParameter("csn") ?: ""
        val csnParamPresent = hasCsnParam(uri)

        // Order matters: the checks run top to bottom and the first match wins, so a URL
        // containing both visitslist and visitdetails goes to the visits list.
        if (isVisitsList) {
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(context, DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.VISITS, null))
            return true
        } else if (isVisitDetails) {
            // A missing csn is passed as an empty ecsn rather than skipping the jump.
            val urlParams = hashMapOf("ecsn" to csn)
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(context, DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, urlParams))
            return true
        } else if (isEcheckin && csnParamPresent) {
            val urlParams = ECheckInHelper.createEcheckinParams(csn, true, null, true, false)
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(context, DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, urlParams))
            return true
        } else if (isMessages) {
            val emid = uri?.getQueryParameter("emid") ?: ""
            val urlParams = hashMapOf("emid" to emid)
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(context, DeepLinkManager.getDeepLinkUrlFromFeature("epichttp://", DeepLinkFeatureIdentifier.MESSAGE_DETAILS, urlParams))
            return true
        } else if (launchedWithTree) {
            val lastPathSegment = uri?.getLastPathSegment()?.lowercase(Locale.ROOT).orEmpty()
            if (lastPathSegment.equals("symptomchecker") ||
                    lastPathSegment.equals("inside.asp") && TextHelper.isEmpty(uri?.getQueryParameter("mode"))) {
                fragment.onLogout()
                return true
            }
        }

        return super.handleDeepLink(fragment, uri, fromDeepLink)
    }

    private fun hasCsnParam(uri: Uri?): Boolean {
        val params = uri?.getQuery()?.split("&") ?: listOf()
        // True only when csn is the sole query parameter, e.g. "csn=123" passes but "csn=123&x=1"
        // or an empty query does not.
        return (params.size == 1 && params.first().startsWith("csn="))
    }
}
