package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.Appointment
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo

/**
 * Creates intents that open appointment pages in a MyChart web view.
 */
class AppointmentIntentFactory : MyChartWebViewFragmentManager() {

    companion object {
        /**
         * Creates an [Intent] to view the patient's After Visit Summary.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param appointment The [Appointment] that should be used in the After Visit Summary.
         * @param isAdmission Whether or not this summary is for an admission or an appointment.
         * @param orgInfo The [OrganizationInfo] for the organization that the [Appointment] exists in.
         * @param sharingChartId An optional identifier (may be null), sent to the page as its submode.
         */
        @JvmOverloads
        @JvmStatic
        fun createAfterVisitSummaryIntent(context: Context, appointment: Appointment, isAdmission: Boolean, orgInfo: OrganizationInfo, sharingChartId: String? = null) =
                AppointmentIntentFactory.createAfterVisitSummary(context, appointment, isAdmission, orgInfo, sharingChartId)

        /**
         * Creates an [Intent] to view the patient's notes.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param orgInfo The [OrganizationInfo] for the organization that the notes exist in.
         * @param csn The CSN for the encounter whose notes we're looking at.
         * @param hideTabs An optional boolean of whether to not display the notes tabs
         * @param isAdmissions Whether or not these notes are for an admission or an appointment.
         */
        @JvmStatic
        fun createNotesIntent(context: Context, orgInfo: OrganizationInfo, csn: String, hideTabs: Boolean = false, isAdmissions: Boolean = false) =
                AppointmentIntentFactory.createNotes(context, orgInfo, csn, hideTabs, isAdmissions)

        /**
         * Creates an [Intent] to view the patient's visit details.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param referenceID The visit's reference ID.
         * @param dxoID The visit's DXOID.
         */
        @JvmStatic
        fun createVisitDetailsIntent(context: Context, referenceID: String, dxoID: String) =
                AppointmentIntentFactory.createVisitDetails(context, referenceID, dxoID)

        /**
         * Creates an [Intent] to view the patient's After Visit Summary.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param appointment The [Appointment] that should be used in the After Visit Summary.
         * @param isAdmission Whether or not this summary in for an admission or an appointment.
         * @param orgInfo The [OrganizationInfo] for the organization that the [Appointment] exists in.
         * @param sharingChartId An optional identifier (may be null), sent to the page as its submode.
         */
        private fun createAfterVisitSummary(context: Context, appointment: Appointment, isAdmission: Boolean, orgInfo: OrganizationInfo, sharingChartId: String?): Intent {
            // Get necessary params (CSN, submode) and determine after-visit summary type.
            val csn = appointment.contactSerialNumber

            // Admission takes precedence: an admission always gets the admissions page, even if
            // the appointment would otherwise use the visit summary.
            val avsType: String = when {
                isAdmission -> "admissionsavs"
                AppointmentDisplayManager.usesVisitSummary(appointment) -> "avsvisitsummary"
                else -> "avsvisitdetails"
            }

            // Create a web args object and create an intent with it.
            val parameters = ArrayList<Parameter>()
            // The CSN is asserted non-null here and throws if the appointment has none; a blank
            // CSN is simply left out of the parameters rather than sent empty.
            if (csn!!.isNotBlank()) {
                parameters.add(Parameter("csn", csn))
            }

            // A null or blank sharing chart ID adds no submode parameter, so the page opens in its
            // default mode.
            if (!sharingChartId.isNullOrBlank()) {
                parameters.add(Parameter("submode", sharingChartId))
            }

            // The endpoint chosen above is passed as the web path, so "admissionsavs",
            // "avsvisitsummary" or "avsvisitdetails" selects the page shown.
            return buildIntent(context, avsType, parameters, context.getString(R.string.wp_after_visit_summary), orgInfo)
        }

        /**
         * Creates an [Intent] to view the patient's notes.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param orgInfo The [OrganizationInfo] for the organization that the notes exist in.
         * @param cSN The CSN for the encounter whose notes we're looking at.
         * @param hideTabs Whether to not display the notes tabs
         * @param isAdmissions Whether or not these notes are for an admission or an appointment.
         */
        private fun createNotes(context: Context, orgInfo: OrganizationInfo, cSN: String, hideTabs: Boolean, isAdmissions: Boolean): Intent {
            val parameters = ArrayList<Parameter>()
            // As with the summary, a blank CSN is omitted instead of sent as an empty value.
            if (cSN.isNotBlank())
                parameters.add(Parameter("csn", cSN))
            if (hideTabs)
                // Tabs are hidden only when requested; "1" is the value sent for true, and nothing
                // is sent for false.
                parameters.add(Parameter("hidetabs", "1"))

            val notesURLPath: String = if (isAdmissions) "admissionsnotes" else "notes"

            // The notes page reuses the After Visit Summary string as its title.
            return buildIntent(context, notesURLPath, parameters, context.getString(R.string.wp_after_visit_summary), orgInfo)
        }

        /**
         * Creates an [Intent] to view the patient's visit details.
         *
         * @param context The context that will use the returned [Intent] to start an activity.
         * @param referenceId The visit's reference ID.
         * @param dxoid The visit's DXOID.
         */
        private fun createVisitDetails(context: Context, referenceId: String, dxoid: String): Intent {
            val parameters = ArrayList<Parameter>()
            // Both IDs are always sent, even if blank, because this page has no fallback without
            // them.
            parameters.add(Parameter("refID", referenceId))
            parameters.add(Parameter("dxoID", dxoid))

            // No organization is passed, so the page gets a default-constructed
            // PEOrganizationInfo.
            return AppointmentIntentFactory.buildIntent(context, "dxrvisits", parameters, context.getString(R.string.wp_visit_details), null)
        }

        /**
         * Shared by every intent here; the hosting fragment gets a new AppointmentIntentFactory as
         * its manager, with a close button style.
         */
        private fun buildIntent(context: Context, endpoint: String, parameters: List<Parameter>, componentTitle: String, orgInfo: OrganizationInfo?): Intent {
            val provider = ContextProvider.getInstance()
            // Requires an organization context with at least one user; the first user is taken,
            // and a missing context, organization or empty user list throws.
            val userContext = provider.getUserContext(
                    ContextProvider.getInstance().getOrganizationContext()!!.organization!!,
                    ContextProvider.getInstance().getOrganizationContext()!!.users!![0]
            )
            val patientContext = ContextProvider.getInstance().getPatientContext(
                    WebServer.instance,
                    WPUser.currentUser,
                    WPUser.currentPatient
            )

            // Converts the library's OrganizationInfo to the core model field by field; null falls
            // back to the default-constructed value.
            val appOrgInfo : PEOrganizationInfo = if (orgInfo != null) PEOrganizationInfo(
                    orgInfo.organizationID,
                    orgInfo.organizationName,
                    orgInfo.imageURL,
                    orgInfo.linkStatus,
                    orgInfo.isExternal
            ) else PEOrganizationInfo()

            // The user context is asserted non-null and throws if none can be built for that
            // organization and user.
            return ComponentActivity.makeIntent(
                    context,
                    MyChartWebViewFragment.newInstanceWithOptions(
                            MyChartWebArgs(
                                    userContext!!,
                                    patientContext,
                                    endpoint,
                                    parameters,
                                    appOrgInfo
                            ),
                            AppointmentIntentFactory(),
                            componentTitle,
                            MyChartWebViewFragment.ButtonStyle.CLOSE,
                            true
                    )
            )
        }
    }
}
