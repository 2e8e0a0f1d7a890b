/*
 * Hosts the eCheckin web page and turns certain navigations inside it into app deep links. The
 * companion builds the launch intent for the "Echeckin" endpoint and attaches a new instance of
 * this manager, so the two overrides then apply to that page. createEcheckinParams builds a string
 * map that EcheckinPathFragmentManager passes on as deep-link parameters. When the page requests
 * an E-Visit URL or an eCheckin-confirm visitdetails URL, shouldOverrideUrlLoading fires the
 * matching deep link and calls the fragment's onLogout. An async action first clears the
 * appointment arrival state and then runs the base handling.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.TextHelper
import java.util.Locale

class AppointmentWebViewFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * Runs the arrival-state side effects only when the fragment still has a context. With a null
     * context they are skipped, but the base handling at the end runs in both cases.
     */
    override fun handleAsyncAction(fragment: MyChartWebViewFragment, listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?) {
        val context = fragment.context

        // Broadcast that the appointment arrival status changed
        if (context != null) {
            // The arrival state is set to false first, then the status-change broadcast is sent,
            // and then the web view state is reset for this context.
            AppointmentLocationManager.updateArrivalState(false)
            BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED")
            WebViewUtil.resetWebViewState(context)
        }

        super.handleAsyncAction(fragment, listener)
    }

    override fun shouldOverrideUrlLoading(
            fragment: MyChartWebViewFragment,
            newPath: Uri,
            isClientSideRequest: Boolean
    ): Boolean {
        // The E-Visit check comes first, so a URL carrying both isEVisit=1 and a visitdetails path
        // with eCheckInConfirm=1 opens the future-appointment link, not the additional-steps one.
        // Only the exact value "1" matches.
        val isEVisitEcheckin = newPath?.getQueryParameter("isEVisit") == "1"
        if(isEVisitEcheckin){
            // A missing csn becomes an empty string, so ecsn is always present in the deep link.
            // For example, ...?isEVisit=1&csn=77 gives ecsn=77.
            val csnString = newPath?.getQueryParameter("csn") ?: ""
            val organizationInfo : PEOrganizationInfo? = fragment.organizationInfo
            val deeplinkParams = HashMap<String, String>()
            deeplinkParams["ecsn"] = csnString
            // h2g_org_id is added only for an external organization with a non-empty ID. A null
            // organizationInfo from the fragment leaves it out.
            if (organizationInfo!=null && organizationInfo.isExternal
                    && !TextHelper.isEmpty(organizationInfo.organizationID)) {
                deeplinkParams["h2g_org_id"] = organizationInfo.organizationID
            }

            // requireContext throws IllegalStateException if the fragment is no longer attached.
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(
                context,
                DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT,
                    deeplinkParams
                )
            )
            // The fragment is logged out after the deep link is launched, and returning true skips
            // the base URL handling for this path.
            fragment.onLogout()

            return true
        }
        else if(newPath.toString().lowercase(Locale.ROOT)
                .contains("visitdetails") && newPath?.getQueryParameter("eCheckInConfirm") == "1"){
            val csnString = newPath?.getQueryParameter("csn") ?: ""

            val organizationInfo : PEOrganizationInfo? = fragment.organizationInfo
            val deeplinkParams = HashMap<String, String>()
            deeplinkParams["ecsn"] = csnString
            if (organizationInfo!=null && organizationInfo.isExternal
                    && !TextHelper.isEmpty(organizationInfo.organizationID)) {
                deeplinkParams["h2g_org_id"] = organizationInfo.organizationID
            }
            val context = fragment.requireContext()
            DeepLinkManager.executeUrl(
                context,
                DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS,
                    deeplinkParams
                )
            )
            fragment.onLogout()

            return true
        }

        // Every other URL goes to the base handling, including a visitdetails URL without
        // eCheckInConfirm=1.
        return super.shouldOverrideUrlLoading(fragment, newPath, isClientSideRequest)
    }

    companion object {
        /**
         * Creates an [Intent] to view the patient's eCheckin page.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param parameters The [Parameter]s to use for the web args.
         * @param isEVisit Whether or not this eCheckin is for an E-Visit.
         * @param isInpatient Whether or not this eCheckin is for an inpatient admission.
         * @param organizationInfo The [OrganizationInfo] for the organization that the [Appointment] exists in.
         */
        @JvmStatic
        fun createEcheckinIntent(context: Context, parameters: List<Parameter>?, isEVisit: Boolean, isInpatient: Boolean, organizationInfo: OrganizationInfo?) =
                AppointmentWebViewFragmentManager.createIntent(context, parameters, isEVisit, isInpatient, organizationInfo)
        @JvmStatic
        fun createEcheckinParams(csn : String, isEncryptedCSN:Boolean, organizationInfo: OrganizationInfo?, isEVisit: Boolean, isInpatient : Boolean)
                :HashMap<String, String> = AppointmentWebViewFragmentManager.buildParams(
            csn, isEncryptedCSN, organizationInfo, isEVisit, isInpatient
        )
        /**
         * isEVisit wins over isInpatient, so passing both as true yields the E-Visit title. Each
         * !! throws if the custom string lookup returns null.
         */
        private fun getEcheckinTitle(context : Context, isEVisit: Boolean, isInpatient: Boolean) : String {
            return if (isEVisit) {
                CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE)!!
            } else if (isInpatient) {
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT)!!
            } else {
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN)!!
            }
        }
        /**
         * Each !! throws NullPointerException if the organization context, its organization or its
         * user list is null, and users[0] throws on an empty list. The first user of the
         * organization is the one used.
         */
        private fun createIntent(context: Context, parameters: List<Parameter>?, isEVisit: Boolean, isInpatient: Boolean, orgInfo: OrganizationInfo?): Intent {

            val provider = ContextProvider.getInstance()
            val userContext = provider.getUserContext(
                    ContextProvider.getInstance().getOrganizationContext()!!.organization!!,
                    ContextProvider.getInstance().getOrganizationContext()!!.users!![0]
            )
            val patientContext = ContextProvider.getInstance().getPatientContext(
                    WebServer.instance,
                    WPUser.currentUser,
                    WPUser.currentPatient
            )

            // With a null orgInfo, the page gets a PEOrganizationInfo built by its no-argument
            // constructor.
            var appOrgInfo = PEOrganizationInfo()
            if(orgInfo!=null) {
                appOrgInfo = PEOrganizationInfo(
                    orgInfo.organizationID,
                    orgInfo.organizationName,
                    orgInfo.imageURL,
                    orgInfo.linkStatus,
                    orgInfo.isExternal
                )
            }

            // A new AppointmentWebViewFragmentManager is attached so that the URL interception and
            // async-action handling above apply to the launched page. parameters may be null and
            // is passed through unchanged.
            return ComponentActivity.makeIntent(
                    context,
                    MyChartWebViewFragment.newInstanceWithOptions(
                            MyChartWebArgs(
                                    userContext!!,
                                    patientContext,
                                    "Echeckin",
                                    parameters,
                                    appOrgInfo
                            ),
                            AppointmentWebViewFragmentManager(),
                            AppointmentWebViewFragmentManager.getEcheckinTitle(context, isEVisit, isInpatient),
                            MyChartWebViewFragment.ButtonStyle.CLOSE,
                            true
                    )
            )
        }

        private fun buildParams(
            csn: String,
            isEncryptedCsn: Boolean,
            organizationInfo: OrganizationInfo?,
            isEVisit : Boolean,
            isInpatient : Boolean
        ): HashMap<String, String>{
            // csn and isCsnEncrypted are always set, while isEVisit and isInpatient appear only
            // when true and are never written as "0". For example, buildParams("42", false, null,
            // true, false) gives {csn=42, isCsnEncrypted=0, isEVisit=1}.
            val params = HashMap<String, String>()
            params["csn"] = csn
            if (isEncryptedCsn) {
                params["isCsnEncrypted"] = "1"
            } else {
                params["isCsnEncrypted"] = "0"
            }
            if (isEVisit) {
                params["isEVisit"] = "1"
            }
            if (isInpatient) {
                params["isInpatient"] = "1"
            }
            // As in shouldOverrideUrlLoading, only an external organization with a non-empty ID adds
            // h2g_org_id.
            if (organizationInfo!=null && organizationInfo.isExternal
                && !TextHelper.isEmpty(organizationInfo.organizationID)) {
                params["h2g_org_id"] = organizationInfo.organizationID
            }
            return params
        }
    }
}
