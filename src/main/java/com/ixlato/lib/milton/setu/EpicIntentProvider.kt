/*
 * Builds launch intents for each screen in the library, in two groups. Prelogin screens return a
 * plain Intent. Screens tied to a person return a DhOptional that is empty when that person lacks
 * access, the same shape Intent.hasAccess produces. Some overloads have default bodies that unpack
 * a wrapper object or fill in null, then delegate to the abstract variant, so implementations only
 * supply the fullest form. Deep links have a richer result type that can also ask the caller to
 * let the user choose a destination.
 */
package com.ixlato.lib.milton.setu

import android.content.Intent

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointment
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointmentSelfArrivalMechanism
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.milton.setu.wrapper.EpicWPProvider

import java.util.Date

/**
 * Provider utility to provide the needed ui intents for any given navigation event.
 *
 */
interface EpicIntentProvider {

    /**
     * Takes a URL string for the implementation to use; the interface sets no order for this call
     * relative to the getters.
     */
    fun setInterconnectUrl(url: String)

    /**
     * The prelogin getters take no person and always return a non-optional Intent.
     */
    fun getPreloginSignUpIntent(): Intent
    fun getPreloginRecoverPasswordIntent(): Intent
    fun getPreloginRecoverUsernameIntent(): Intent
    fun getPreloginMaxAttemptsPasswordResetIntent(): Intent
    /**
     * The homepage is optional even though it needs no person, so callers must handle the empty
     * case.
     */
    fun getHomepageIntent(): DhOptional<Intent>

    /**
     * From here on, every getter is scoped to an EpicWPPerson, and its result can be empty for
     * that person.
     */
    fun getAppointmentListIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getAppointmentArrivalSetupIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * The dat parameter is passed through as a raw String; the interface does not parse it.
     */
    fun getAppointmentAVSIntent(person: EpicWPPerson, dat: String): DhOptional<Intent>

    /**
     * appointment check in
     * @param csn appointment csn number
     * @param appointmentTime start time of the appointment
     * @param selfArrivalMechanism self arrival mechanism of the appointment
     */
    fun getAppointmentArrivalCheckInIntent(
        person: EpicWPPerson,
        csn: String?,
        appointmentTime: Date?,
        selfArrivalMechanism: EpicWPAppointmentSelfArrivalMechanism
    ): DhOptional<Intent>
    /**
     * Unpacks the appointment's csn, start time and self-arrival mechanism and calls the
     * four-argument overload, so both forms return the same result for the same appointment.
     */
    fun getAppointmentArrivalCheckInIntent(person: EpicWPPerson, appointment: EpicWPAppointment): DhOptional<Intent> {
        return getAppointmentArrivalCheckInIntent(person, appointment.csn, appointment.appointmentStartTime, appointment.epicSelfArrivalMechanism)
    }

    /**
     * Like the AVS getter, this takes the raw dat string rather than an appointment object.
     */
    fun getAppointmentArrivalIntent(person: EpicWPPerson, dat: String): DhOptional<Intent>
    fun getTrackMyHealthIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getFutureAppointmentDetailsIntent(person: EpicWPPerson, csn: String): DhOptional<Intent>

    /**
     * hasAccessToDeepLink below gives a plain yes or no, while the deep-link getters return what
     * to open.
     */
    fun getLinkMyAccountsIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * checks whether the person has access to the given deep link
     * @param link path of the expected deep link ie "<epic domain>/mychart/viewcontroller/PAMSInitiator/index?type=createSession&params=A04B9022
     *
     */
    fun hasAccessToDeepLink(person: EpicWPPerson, link: String): Boolean

    /**
     * The three outcomes of resolving a deep link: None means nothing can be opened; Picker
     * carries two candidate link strings plus metadata so the caller can offer a choice;
     * DeepLinkIntent carries an intent ready to start. Because the class is sealed, a when over it
     * can be exhaustive.
     */
    sealed class DeepLinkResult {
        object None : DeepLinkResult()
        data class Picker(val epicDeepLink: String, val bridgeDeepLink: String, val decodedMetadata: String) : DeepLinkResult()
        data class DeepLinkIntent(val result: Intent) : DeepLinkResult()
    }

    /**
     * Returns only the intent case; use getDeepLinkIntentWithData to also learn about the Picker
     * and None outcomes.
     */
    fun getDeepLinkIntent(person: EpicWPPerson, link: String): DhOptional<Intent>
    fun getDeepLinkIntentWithData(person: EpicWPPerson?, link: String): DeepLinkResult


    fun getOnMyWayIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * isCsnEncrypted states whether csn is already in encrypted form, so the same String parameter
     * can take either form.
     */
    fun getECheckInIntent(person: EpicWPPerson, csn: String, isCsnEncrypted: Boolean): DhOptional<Intent>

    /**
     * Passes null for reasonForVisitId, which the overload below documents as the unknown-visit
     * case.
     */
    fun getOnDemandVideoVisitIntent(
        person: EpicWPPerson
    ): DhOptional<Intent>{
       return getOnDemandVideoVisitIntent(person,null)
    }
    /**
     * retrieve the on demand visit screen.
     * @param reasonForVisitId leave null for unknown visit
     */
    fun getOnDemandVideoVisitIntent(
            person: EpicWPPerson,
            reasonForVisitId: String?
    ): DhOptional<Intent>
    /**
     * Preventive care, health maintenance and coverage screens are separate entries, each with its
     * own access result.
     */
    fun getPreventativeCareIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getHealthMaintenanceIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getTapestryCoverageIntent(person: EpicWPPerson): DhOptional<Intent>


    /**
     * home screen of the my documents page
     */
    fun getMyDocumentsIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * Results overview; getTestResultDetailsIntent opens a single order.
     */
    fun getTestResultsIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * set apointment intent
     * @param ticketId Epic ticket id
     */
    fun getAppointmentTicketSchedulingIntent(person: EpicWPPerson, ticketId: String): DhOptional<Intent>
    /**
     * General scheduling entry, unlike the ticket-based variant above, which needs a ticketId.
     */
    fun getSchedulingIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * orderId may be null, and isOrderEncrypted says how to read it when it is present.
     */
    fun getTestResultDetailsIntent(person: EpicWPPerson, orderId: String?, isOrderEncrypted: Boolean): DhOptional<Intent>
    fun getQuestionnairesIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getDocumentHubIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getLettersIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getEvisitIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getPatientEstimatesIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getHealthSummaryIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getUpcomingOrdersIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getMyChartNowHomeIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getCovidStatusIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getBillingSummaryIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Three separate to-do views: the full list, recent changes and overdue items.
     */
    fun getToDoIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getToDoChangesIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getToDoOverdueIntent(person: EpicWPPerson): DhOptional<Intent>


    /**
     * Account and settings screens; the alert getter also takes the EpicWPAlert to show.
     */
    fun getChangeShortcutsIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getAccountSettingsIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getChangePasswordIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getAlertActivityIntent(person: EpicWPPerson, alert: EpicWPAlert): DhOptional<Intent>
    /**
     * messageId is nullable; what a null id opens is up to the implementation.
     */
    fun getMessageDetailsIntent(person: EpicWPPerson, messageId: String?): DhOptional<Intent>
    fun getMessagesIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Clicking on Ask a Question card
     */
    fun getAskAQuestionIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Coverage and medication lists for the person.
     */
    fun getCoveragesIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getMedicationsIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Care team and family access, both scoped to the given person.
     */
    fun getCareTeamIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getFamilyAccessIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Personal information view
     */
    fun getPersonalInformationIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * Personalization, education and the two sharing screens.
     */
    fun getPersonalizeIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getEducationIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getShareEverywhereIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getSharingHubIntent(person: EpicWPPerson): DhOptional<Intent>

    /**
     * Insurance, claims and billing screens.
     */
    fun getInsuranceIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getClaimsIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getPremiumBillingIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getPaperlessBillingIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getSymptomCheckerIntent(person: EpicWPPerson): DhOptional<Intent>
    fun getMedicalAdviceIntent(person: EpicWPPerson): DhOptional<Intent>
    /**
     * Overload that aims the advice request at a specific EpicWPProvider instead of the general
     * entry.
     */
    fun getMedicalAdviceIntent(person: EpicWPPerson, provider: EpicWPProvider): DhOptional<Intent>
    /**
     * Last entry; like the others above, it can be empty when the person has no access.
     */
    fun getCustomerServiceIntent(person: EpicWPPerson): DhOptional<Intent>
}
