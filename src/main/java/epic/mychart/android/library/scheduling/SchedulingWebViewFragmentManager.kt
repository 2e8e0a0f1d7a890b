/*
 * Runs the web-based scheduling screen. The companion methods build the web arguments and the
 * fragment, then wrap them in an intent. The manager instance watches the page's URLs while it
 * runs. It keeps the scheduling type, and a non-blank csn, in an arguments Bundle, which it gets
 * back through restoreArguments when the fragment is rebuilt. When the page reaches a URL
 * containing workflowcomplete, the manager builds JustScheduledDetails from the query and
 * broadcasts them. It then deep-links onward according to the user's security points and closes
 * the fragment.
 */
package epic.mychart.android.library.scheduling

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.JustScheduledDetails
import epic.mychart.android.library.appointments.Models.JustScheduledDetails.ScheduleWebViewMode
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.UrlUtil

class SchedulingWebViewFragmentManager() : MyChartWebViewFragmentManager() {
    /**
     * Stores the type by its int value, because the Bundle cannot hold the enum; findByValue turns
     * it back into the enum in shouldOverrideUrlLoading.
     */
    constructor(schedulingType: SchedulingType) : this() {
        val args = Bundle()
        args.putInt("schedulingType", schedulingType.value)
        setArgs(args)
    }

    constructor(schedulingType: SchedulingType, csn: String?) : this() {
        val args = Bundle()
        args.putInt("schedulingType", schedulingType.value)
        // A null or blank csn is left out of the Bundle entirely rather than stored as an empty
        // entry.
        if (!StringUtils.isBlank(csn)) args.putString("csn", csn)
        setArgs(args)
    }

    /** The fragment rebuilds its manager without arguments and hands back the saved state here. */
    override fun restoreArguments(args: Bundle?) {
        // Without this, getArgs would not hold the schedulingType after a rebuild; Bundle.getInt
        // would then return 0, which findByValue maps to Unknown.
        setArgs(args)
    }

    override fun handleAsyncAction(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>?
    ) {
        // As the page closes, tells the appointment list to reload future appointments.
        BroadcastManager.broadcastAction(
            fragment.requireContext(),
            "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS"
        )
        // The broadcast is sent first, before the base class finishes the action and reports back
        // through the listener.
        super.handleAsyncAction(fragment, listener)
    }

    /**
     * Returning true marks the URL as handled here; any URL that matches neither branch goes to
     * the base class.
     */
    override fun shouldOverrideUrlLoading(fragment: MyChartWebViewFragment, url: Uri, isPageLoading: Boolean): Boolean {
        // The getQueryParameter result is null when providerbio is absent, and the equals on the
        // next line then gives false.
        val showProviderBio = url?.getQueryParameter("providerbio")
        if (showProviderBio.equals("true")) {
            val modifiedUrl = UrlUtil.updateQueryParameter(
                url,
                "providerbio",
                "true"
            )
            val params = HashMap<String?, String?>()
            params.put("url", modifiedUrl.toString())
            params.put("mode", "mychart")
            // Hands the URL to the deep link system as an OPEN_URL feature in mychart mode,
            // instead of loading it in this web view.
            DeepLinkManager.executeUrl(
                fragment.requireContext(),
                DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.OPEN_URL,
                    params
                )
            )
            return true
        }
        // The match ignores case and can fall anywhere in the URL, so a path segment like
        // /WorkflowComplete or a query value both trigger it.
        if (url != null && url.toString().contains("workflowcomplete", ignoreCase = true)) {
            val schedulingType = getArgs().getInt("schedulingType")
            val mode = url.getQueryParameter("mode")
            val appointmentsScheduled = (url.getQueryParameter("apptcount") ?: "1").toIntOrNull()
            val ecsn = url.getQueryParameter("eCSN")
            val xORGID = url.getQueryParameter("xorgid")
            // Telehealth is detected either by the mode (ignoring case) or by the URL text; the
            // URL check does not ignore case.
            val isTelehealth: Boolean = "OnDemandTelehealth".equals(mode, ignoreCase = true) || url.toString()
                .contains("ondemandvideovisits")
            // An unrecognised stored int falls back to Scheduling through findByValue.
            val scheduledMode = resolveMode(
                mode, SchedulingType.findByValue(schedulingType), isTelehealth
            )

            val justScheduledDetails = JustScheduledDetails(
                true,
                scheduledMode,
                appointmentsScheduled ?: 1
            )
            // Completion is broadcast to the appointment list before navigating, so the list
            // already holds the details when the deep link opens it.
            onSchedulingComplete(fragment, justScheduledDetails)
            navigateAfterScheduling(fragment, ecsn, xORGID, justScheduledDetails)
            return true
        }
        return super.shouldOverrideUrlLoading(fragment, url, isPageLoading)
    }

    /**
     * Picks the display mode in priority order. For example, mode=apptsched without telehealth
     * gives ApptRequest. The same mode with a URL containing ondemandvideovisits gives Reschedule
     * or Schedule, depending on the stored type.
     */
    private fun resolveMode(
        mode: String?,
        schedulingType: SchedulingType,
        isTelehealth: Boolean
    ): ScheduleWebViewMode {
        return if (mode.equals("apptsched", ignoreCase = true) && !isTelehealth) {
            ScheduleWebViewMode.ApptRequest
        } else if (schedulingType === SchedulingType.Reschedule) {
            ScheduleWebViewMode.Reschedule
        } else {
            ScheduleWebViewMode.Schedule
        }
    }

    /**
     * Passes the just scheduled details to the appointment list.
     */
    private fun onSchedulingComplete(fragment: MyChartWebViewFragment, details: JustScheduledDetails) {
        // Looks the appointments up again and clears the web cache, so the next views fetch fresh
        // appointment data.
        val context = fragment.requireContext()
        AppointmentLocationManager.refresh(context)
        WebViewUtil.clearCache(context)
        val intent =
            Intent("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS")
        intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", details)
        // The details are sent under the extra key the appointment list reads them back from.
        BroadcastManager.broadcastIntent(context, intent)
    }

    /**
     * Opens the scheduled appointment or the appointment list, depending on the security points,
     * otherwise shows a toast, then closes the web view.
     */
    private fun navigateAfterScheduling(
        fragment: MyChartWebViewFragment,
        ecsn: String?,
        orgId: String?,
        details: JustScheduledDetails
    ) {
        // The fragment is closed at the end whichever branch runs.
        val params = details.getDeepLinkParameters()
        // Opening the appointment itself needs both a non-blank eCSN and the APPTDETAILS point;
        // otherwise the code tries the appointment list, then a toast.
        if (!StringUtils.isBlank(ecsn) && MyChartPerson.hasSecurityPoint("APPTDETAILS", WPUser.currentPerson)) {
            // Any open appointment details screen is told to close before the new one is opened by
            // deep link.
            BroadcastManager.broadcastAction(
                fragment.requireContext(),
                "epic.mychart.android.library.broadcast.FutureAppointmentFragment#ACTION_CLOSE_APPOINTMENT_DETAILS"
            )
            params.put("ecsn", ecsn!!)
            if (!StringUtils.isBlank(orgId)) {
                params.put("h2g_org_id", orgId!!)
            }
            DeepLinkManager.executeUrl(
                fragment.requireContext(),
                DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT,
                    params
                )
            )
        } else if (MyChartPerson.hasSecurityPoint("APPTREVIEW", WPUser.currentPerson)) {
            // Any open appointment list is told to close before the VISITS deep link opens it
            // again with the details.
            BroadcastManager.broadcastAction(
                fragment.requireContext(),
                "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST"
            )
            DeepLinkManager.executeUrl(
                fragment.requireContext(),
                DeepLinkManager.getDeepLinkUrlFromFeature(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.VISITS,
                    params
                )
            )
        } else {
            val displayInfo = AppointmentDisplayManager.getJustScheduledMessages(details, false)
            val message = displayInfo.message
            // The toast is shown only when a message exists and its text is not blank.
            if (message != null && !StringUtils.isBlank(message.getString(fragment.requireContext()))) {
                ToastUtil.makeText(
                    fragment.requireContext(),
                    displayInfo.message!!.getString(fragment.requireContext()),
                    0
                ).show()
            }
        }
        fragment.onLogout()
    }

    /**
     * The value is what is stored in the Bundle and matched by findByValue. The mode is the text
     * passed as the third argument to MyChartWebArgs, and several types share the mode
     * "Scheduling".
     */
    enum class SchedulingType(val value: Int, mode: String) {
        Unknown(0, ""),
        Scheduling(1, "Scheduling"),
        Reschedule(2, "Reschedule"),
        CareTeamDirectScheduling(3, "CareTeamDirectScheduling"),
        CareTeamApptRequest(4, "CareTeamApptRequest"),
        MessageScheduling(5, "MessageAppointmentMake"),
        OnDemandTelehealth(6, "Scheduling"),
        CampaignsScheduling(7, "Scheduling"),
        TicketScheduling(8, "Ticket");

        //------------------------------------------------------------------------------------------------
        // Property
        //------------------------------------------------------------------------------------------------
        val mode: String

        //------------------------------------------------------------------------------------------------
        // Constructor
        //------------------------------------------------------------------------------------------------
        init {
            this.mode = mode
        }

        //------------------------------------------------------------------------------------------------
        // Utils
        //------------------------------------------------------------------------------------------------
        /**
         * Get the title to display depending on the context
         *
         * @param context The context
         * @return The title to display
         */
        fun getViewTitle(context: Context): String {
            // Reschedule uses its own string resource, OnDemandTelehealth uses the QUICKSCHEDULE
            // feature name, and every other type uses the web schedule feature name.
            return when (this) {
                Reschedule -> context.getString(R.string.wp_scheduling_reschedule_title)
                OnDemandTelehealth -> BaseFeatureType.QUICKSCHEDULE.getName(context)
                else -> BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(context)
            }
        }

        companion object {
            //----------------------------------------------------------------------------------------
            // Utils
            //----------------------------------------------------------------------------------------
            fun findByValue(value: Int): SchedulingType {
                // The loop returns the first entry whose value matches. Value 0 gives Unknown, but
                // a value that matches nothing, such as 42, gives Scheduling, not Unknown.
                for (v in entries) {
                    if (v.value == value) {
                        return v
                    }
                }
                return Scheduling
            }
        }
    }

    companion object {
        /**
         * Add default needed parameters to the list
         *
         * @param parameters the parameters list
         * @return the updated list of parameters
         */
        private fun withDefaultParameters(parameters: List<Parameter>?): MutableList<Parameter> {
            // Copies the caller's list instead of changing it. A null list starts empty, so the
            // result always ends with these two parameters, and a caller's parameter of the same
            // name is not replaced.
            var result: MutableList<Parameter> = ArrayList<Parameter>()
            if (parameters != null) {
                result = parameters.toMutableList()
            }
            result.add(Parameter("supportsmobilebannerlinks", "1"))
            result.add(Parameter("skipmobilelogout", "1"))
            return result
        }

        /**
         * Create a scheduling intent
         *
         * @param context          the context
         * @param schedulingType   what type of case to scheduling for
         * @param parameters       what information needs to be passed to the webserver in the URL
         * @param organizationInfo the organization information
         * @return The Intent
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            schedulingType: SchedulingType,
            parameters: List<Parameter>?,
            organizationInfo: OrganizationInfo?
        ): Intent {
            // Same as the csn variant with no csn, so the manager stores only the scheduling type.
            return createIntentWithCsn(
                context, schedulingType, parameters, null, organizationInfo
            )
        }

        /**
         * Create an scheduling intent with a csn
         *
         * @param context          the context
         * @param schedulingType   what type of case to scheduling for
         * @param parameters       what information needs to be passed to the webserver in the URL
         * @param csn              the contact serial number of the appointment
         * @param organizationInfo the organization information
         * @return The Intent
         */
        @JvmStatic
        fun createIntentWithCsn(
            context: Context,
            schedulingType: SchedulingType,
            parameters: List<Parameter>?,
            csn: String?,
            organizationInfo: OrganizationInfo?
        ): Intent {
            // Needs an organization context with a non-null organization and at least one user,
            // and uses the first user. If any of these are missing, the !! or get(0) throws before
            // the intent is built.
            val userContext: UserContext? = ContextProvider.getInstance().getUserContext(
                ContextProvider.getInstance().getOrganizationContext()!!.getOrganization()!!,
                ContextProvider.getInstance().getOrganizationContext()!!.getUsers()!!
                    .get(0)
            )
            val patientContext: PatientContext? = ContextProvider.getInstance().getPatientContext(
                WebServer.instance,
                WPUser.currentUser,
                WPUser.currentPatient
            )

            // With no organization info, a default PEOrganizationInfo is used; otherwise its
            // fields are copied one by one.
            var orgInfo: PEOrganizationInfo = PEOrganizationInfo()
            if (organizationInfo != null) {
                orgInfo = PEOrganizationInfo(
                    organizationInfo.getOrganizationID(),
                    organizationInfo.getOrganizationName(),
                    organizationInfo.getImageURL(),
                    organizationInfo.getLinkStatus(),
                    organizationInfo.isExternal()
                )
            }
            // The user context must be non-null here, and the parameters always include the two
            // defaults added by withDefaultParameters.
            val webArgs: MyChartWebArgs = MyChartWebArgs(
                userContext!!,
                patientContext,
                schedulingType.mode,
                withDefaultParameters(parameters),
                orgInfo
            )

            // The fragment is given a fresh manager holding this type and csn, which is how
            // shouldOverrideUrlLoading later knows the type.
            val wfragment: MyChartWebViewFragment =
                MyChartWebViewFragment.newInstanceWithFlags(
                    webArgs,
                    SchedulingWebViewFragmentManager(schedulingType, csn),
                    schedulingType.getViewTitle(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true,
                    true
                )
            // The fragment is wrapped in a ComponentActivity intent, so the caller only has to
            // start the returned intent.
            return ComponentActivity.makeIntent(context, wfragment)
        }
    }
}
