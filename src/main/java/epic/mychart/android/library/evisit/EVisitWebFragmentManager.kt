/*
 * Opens the e-visit web workflow in a component activity and steers the page's navigation back
 * into native screens. createIntent builds the user and patient contexts from the current session
 * and hands a new instance of this manager to the web view fragment. The fragment then calls
 * onBeforeUnload when leaving and shouldOverrideUrlLoading for each navigation. Recognised URLs
 * become deep links or toasts, after which the fragment is logged out and the load is consumed;
 * any other URL goes to the base manager.
 */
package epic.mychart.android.library.evisit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.AppointmentWebViewFragmentManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextHelper
import java.util.Locale

class EVisitWebFragmentManager : MyChartWebViewFragmentManager() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            // The organization context, its organization, its users list and the returned user
            // context are all force-unwrapped, so calling this with no organization loaded or an
            // empty users list throws. Only the first user in the list is used.
            val userContext = ContextProvider.get().getUserContext(
                ContextProvider.get().getOrganizationContext()!!.organization!!,
                ContextProvider.get().getOrganizationContext()!!.users!![0]
            )
            val patientContext = ContextProvider.get().getPatientContext(
                WebServer.instance,
                WPUser.currentUser,
                WPUser.currentPatient
            )
            val webArgs = MyChartWebArgs(userContext!!, patientContext, "evisit", null, PEOrganizationInfo())
            return ComponentActivity.createIntent(
                context,
                MyChartWebViewFragment.newInstanceWithOptions(
                    webArgs,
                    EVisitWebFragmentManager(),
                    BaseFeatureType.EVISIT.getName(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
                )
            )
        }
    }

    override fun onBeforeUnload(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        val script = "\$\$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()"
        // super.onBeforeUnload runs only inside the evaluateJavascript callback, so the base
        // unload step and its listener wait until the page's workflow controller has been
        // triggered.
        fragment.evaluateJavascript(script) { super.onBeforeUnload(fragment, listener) }
    }

    override fun shouldOverrideUrlLoading(
        fragment: MyChartWebViewFragment,
        url: Uri,
        isMainFrame: Boolean
    ): Boolean {
        // A status=finished query parameter marks a submitted visit. It is checked before any path
        // matching, so such a URL shows the submitted toast and logs out even if it also names
        // e-check-in or a visit list.
        val status = url?.getQueryParameter("status")
        if (status.equals("finished")) {
            Toast.makeText(fragment.context, R.string.wp_appointment_evisit_submitted, Toast.LENGTH_SHORT).show()
            fragment.onLogout()
            return true
        }
        // Matching is done on the whole URL, lowercased with Locale.ROOT so the checks ignore case
        // whatever the device language; for example .../VisitDetails?csn=42 contains visitdetails.
        val urlString = url?.toString()?.lowercase(Locale.ROOT)
        val isEcheckin = urlString?.contains("echeckin") == true
        val isVisitsList = urlString?.contains("visitslist") == true
        val isVisitDetail = urlString?.contains("visitdetails") == true
        // A missing csn becomes an empty string, which the visit-details branch treats as having
        // no encounter.
        val csn = url?.getQueryParameter("csn") ?: ""
        // Branches are tried in order, so a URL containing both echeckin and visitslist is handled
        // as e-check-in. Every matched branch logs the fragment out and returns true, so the web
        // view does not load the URL itself.
        when {
            isEcheckin -> {
                // The csn is passed through even when empty; only the visit-details branch checks
                // for it.
                val args = AppointmentWebViewFragmentManager.createEcheckinParams(csn, true, null, true, false)
                DeepLinkManager.executeUrl(
                    fragment.requireContext(),
                    DeepLinkManager.getDeepLinkUrlFromFeature(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.ECHECKIN,
                        args
                    )
                )
                fragment.onLogout()
                return true
            }
            isVisitsList -> {
                DeepLinkManager.executeUrl(
                    fragment.requireContext(),
                    DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                        DeepLinkFeatureIdentifier.VISITS,
                        null
                    )
                )
                fragment.onLogout()
                return true
            }
            isVisitDetail -> {
                if (!TextHelper.isEmpty(csn)) {
                    // With csn=42 this builds a future-appointment deep link carrying ecsn=42.
                    val args = hashMapOf("ecsn" to csn)
                    DeepLinkManager.executeUrl(
                        fragment.requireContext(),
                        DeepLinkManager.getDeepLinkUrlFromFeature(
                            "epichttp://",
                            DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT,
                            args
                        )
                    )
                } else {
                    // Without a csn no deep link can be built, so a long toast is shown whose text
                    // includes the custom e-visit title string.
                    Toast.makeText(
                        fragment.context,
                        fragment.context?.getString(
                            R.string.wp_cross_deployment_evisit_toast,
                            CustomStrings.getString(
                                fragment.requireContext(),
                                CustomStrings.StringType.EVISIT_TITLE
                            )
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
                fragment.onLogout()
                return true
            }
            else -> return super.shouldOverrideUrlLoading(fragment, url, isMainFrame)
        }
    }
}
