/*
 * Turns requests for patient-portal screens into Android intents by delegating to the WPAPI
 * classes of the epic.mychart library. Nearly every per-screen method builds a link string from a
 * WPAPIActivityIdentifier and routes it through getDeepLinkIntent. That method pairs the intent
 * from WPAPIActivity.makeIntentForActivity with the access result for the given person and passes
 * both to hasAccess, so callers receive a DhOptional rather than a bare Intent. The pre-login
 * methods skip that check. EpicRepository holds the shared state: getAlertActivityIntent and
 * getDeepLinkIntentWithData set its current person, and the latter reads its person list to decide
 * whom an incoming link is for.
 */
package com.ixlato.lib.milton.setu.version

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.deeplink.BridgeDeepLink
import com.ixlato.lib.milton.setu.deeplink.EpicDeepUtils
import com.ixlato.lib.milton.setu.version.wrapper.toMyChart
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointmentSelfArrivalMechanism
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.milton.setu.wrapper.EpicWPProvider

import epic.mychart.android.library.api.alerts.WPAPIAlerts
import epic.mychart.android.library.api.classes.WPAPIActivity
import epic.mychart.android.library.api.classes.WPAPIHomepage
import epic.mychart.android.library.api.classes.WPAPIPrelogin
import epic.mychart.android.library.api.classes.WPAPIServer
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAccessResult

import java.util.Date

/**
 * Holds an Android Context, which every intent factory uses, and the EpicRepository, which is used
 * only for its person list and for current-person updates. Persons arrive as EpicWPPerson wrappers
 * and are converted with toMyChart before they reach the library.
 */
internal class EpicIntentProviderImpl(
    private val context: Context,
    private val epicRepository: EpicRepository
) : EpicIntentProvider {

    /**
     * WPAPIServer.setInterconnectTestingUrl is a static call, so the URL set here is not scoped to
     * this instance or its context.
     */
    override fun setInterconnectUrl(url: String) {
        WPAPIServer.setInterconnectTestingUrl(url)
    }

    /**
     * The pre-login factories need only the context. They take no person, run no access check, and
     * return the intent unwrapped, unlike the DhOptional results of the signed-in methods below.
     */
    override fun getPreloginRecoverPasswordIntent(): Intent {
        return WPAPIPrelogin.makeRecoverPasswordIntent(context)
    }

    override fun getPreloginRecoverUsernameIntent(): Intent {
        return WPAPIPrelogin.makeRecoverUsernameIntent(context)
    }

    override fun getPreloginSignUpIntent(): Intent {
        return WPAPIPrelogin.makeSignUpIntent(context)
    }

    override fun getPreloginMaxAttemptsPasswordResetIntent(): Intent {
        return WPAPIPrelogin.makeResetPasswordOnMaxPasswordAttemptsExceededIntent(context)
    }

    /**
     * Null is passed as the second argument to makeHomepageIntent. The access result comes from
     * accessResultForHomepage with no person argument, so this check does not vary with who is
     * selected.
     */
    override fun getHomepageIntent(): DhOptional<Intent> {
        val intent = WPAPIHomepage.makeHomepageIntent(context, null)
        val result = WPAPIHomepage.accessResultForHomepage()
        return hasAccess(intent, result)
    }

    /**
     * deepLinkUrl() may yield null, and orEmpty turns that into an empty string, so
     * getDeepLinkIntent always receives a non-null link. The same pattern repeats in every
     * identifier-based method below.
     */
    override fun getAccountSettingsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AccountSettings().deepLinkUrl().orEmpty()
        )
    }

    override fun getAlertActivityIntent(person: EpicWPPerson, alert: EpicWPAlert): DhOptional<Intent> {
        // The repository's current person is set first and stays set even if hasAccess yields no
        // intent.
        epicRepository.setCurrentPerson(person)
        val intent = WPAPIAlerts.getActivityIntent(context, alert.toMyChart())
        // Access is checked against person.patient converted by toMyChart, not against the whole
        // person wrapper as getDeepLinkIntent does.
        val result = WPAPIAlerts.accessResultForAlerts(person.patient.toMyChart())
        return hasAccess(intent, result)
    }

    override fun getAppointmentArrivalIntent(person: EpicWPPerson, dat: String): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentList().deepLinkUrl().orEmpty()
        )
    }

    override fun getAppointmentArrivalCheckInIntent(
        person: EpicWPPerson,
        csn: String?,
        appointmentTime: Date?,
        selfArrivalMechanism: EpicWPAppointmentSelfArrivalMechanism
    ): DhOptional<Intent> {
        // The check-in identifier carries the csn, the converted person, the appointment time and
        // the converted self-arrival mechanism, so all four go into the link before the usual
        // access check runs.
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentArrivalCheckIn(
                csn,
                person.toMyChart(),
                appointmentTime,
                selfArrivalMechanism.toMyChart()
            ).deepLinkUrl().orEmpty()
        )
    }

    override fun getAppointmentArrivalSetupIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentArrivalSetup().deepLinkUrl().orEmpty()
        )
    }

    /**
     * dat is passed straight into AppointmentAVS, so the link is built for that specific dat
     * value.
     */
    override fun getAppointmentAVSIntent(person: EpicWPPerson, dat: String): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentAVS(dat).deepLinkUrl().orEmpty()
        )
    }

    override fun getAppointmentListIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentList().deepLinkUrl().orEmpty()
        )
    }

    override fun getAppointmentTicketSchedulingIntent(
        person: EpicWPPerson,
        ticketId: String
    ): DhOptional<Intent> {
        // ticketId is embedded in the identifier, so each ticket produces its own link and its own
        // access lookup.
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AppointmentTicketScheduling(ticketId).deepLinkUrl().orEmpty()
        )
    }

    override fun getAskAQuestionIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.AskAQuestion().deepLinkUrl().orEmpty()
        )
    }

    override fun getBillingSummaryIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.BillingSummary().deepLinkUrl().orEmpty()
        )
    }

    override fun getCareTeamIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.CareTeam().deepLinkUrl().orEmpty()
        )
    }

    override fun getChangePasswordIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ChangePassword().deepLinkUrl().orEmpty()
        )
    }

    override fun getChangeShortcutsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ChangeShortcuts().deepLinkUrl().orEmpty()
        )
    }

    override fun getClaimsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(person, WPAPIActivityIdentifier.Claims().deepLinkUrl().orEmpty())
    }

    /**
     * Uses InsuranceCoverageDetails, the same identifier as getInsuranceIntent, so both methods
     * build the same link and get the same access result for a given person.
     */
    override fun getCoveragesIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.InsuranceCoverageDetails().deepLinkUrl().orEmpty()
        )
    }

    /**
     * Always returns an empty DhOptional without consulting the library or the person, so callers
     * never receive an intent from this method.
     */
    override fun getTapestryCoverageIntent(person: EpicWPPerson): DhOptional<Intent> {
        return DhOptional(null)
    }

    override fun getCovidStatusIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.CovidStatus().deepLinkUrl().orEmpty()
        )
    }

    override fun getCustomerServiceIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.CustomerService().deepLinkUrl().orEmpty()
        )
    }

    override fun getDocumentHubIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.DocumentHub().deepLinkUrl().orEmpty()
        )
    }

    /**
     * isCsnEncrypted is handed to EcheckIn alongside csn, and both shape the resulting link.
     */
    override fun getECheckInIntent(person: EpicWPPerson, csn: String, isCsnEncrypted: Boolean): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.EcheckIn(csn, isCsnEncrypted).deepLinkUrl().orEmpty()
        )
    }

    override fun getEducationIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Education().deepLinkUrl().orEmpty()
        )
    }

    override fun getEvisitIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Evisit().deepLinkUrl().orEmpty()
        )
    }

    override fun getFamilyAccessIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.FamilyAccess().deepLinkUrl().orEmpty()
        )
    }

    override fun getFutureAppointmentDetailsIntent(person: EpicWPPerson, csn: String): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.FutureAppointmentDetails(csn).deepLinkUrl().orEmpty()
        )
    }

    /**
     * Maps to the HealthIssues identifier rather than to one named after health maintenance.
     */
    override fun getHealthMaintenanceIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.HealthIssues().deepLinkUrl().orEmpty()
        )
    }

    override fun getHealthSummaryIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.HealthSummary().deepLinkUrl().orEmpty()
        )
    }

    override fun getInsuranceIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.InsuranceCoverageDetails().deepLinkUrl().orEmpty()
        )
    }

    override fun getLettersIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Letters().deepLinkUrl().orEmpty()
        )
    }

    override fun getLinkMyAccountsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.LinkMyAccounts().deepLinkUrl().orEmpty()
        )
    }

    override fun getMedicalAdviceIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.MedicalAdvice().deepLinkUrl().orEmpty()
        )
    }

    override fun getMedicalAdviceIntent(person: EpicWPPerson, provider: EpicWPProvider): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.MedicalAdvice().deepLinkUrl().orEmpty()
        )
    }

    override fun getMedicationsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Medications().deepLinkUrl().orEmpty()
        )
    }

    override fun getMessagesIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Messages().deepLinkUrl().orEmpty()
        )
    }

    override fun getMessageDetailsIntent(person: EpicWPPerson, messageId: String?): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.MessageDetails(messageId).deepLinkUrl().orEmpty()
        )
    }

    override fun getMyChartNowHomeIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.MyChartNowHome().deepLinkUrl().orEmpty()
        )
    }

    override fun getMyDocumentsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.MyDocuments().deepLinkUrl().orEmpty()
        )
    }

    /**
     * reasonForVisitId may be null and is forwarded unchanged to OnDemandVideoVisit.
     */
    override fun getOnDemandVideoVisitIntent(person: EpicWPPerson, reasonForVisitId: String?): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.OnDemandVideoVisit(reasonForVisitId).deepLinkUrl().orEmpty()
        )
    }

    override fun getOnMyWayIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.OnMyWay().deepLinkUrl().orEmpty()
        )
    }

    override fun getPaperlessBillingIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.PaperlessBilling().deepLinkUrl().orEmpty()
        )
    }

    override fun getPatientEstimatesIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.PatientEstimates().deepLinkUrl().orEmpty()
        )
    }

    override fun getPersonalInformationIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.PersonalInformation().deepLinkUrl().orEmpty()
        )
    }

    override fun getPersonalizeIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Personalize().deepLinkUrl().orEmpty()
        )
    }

    override fun getPremiumBillingIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.PremiumBilling().deepLinkUrl().orEmpty()
        )
    }

    /**
     * Maps to the PreventiveCare identifier, whose spelling differs from this method's name.
     */
    override fun getPreventativeCareIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.PreventiveCare().deepLinkUrl().orEmpty()
        )
    }

    override fun getQuestionnairesIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Questionnaires().deepLinkUrl().orEmpty()
        )
    }

    override fun getSchedulingIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.Scheduling().deepLinkUrl().orEmpty()
        )
    }

    override fun getShareEverywhereIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ShareEverywhere().deepLinkUrl().orEmpty()
        )
    }

    override fun getSharingHubIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.SharingHub().deepLinkUrl().orEmpty()
        )
    }

    override fun getSymptomCheckerIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.SymptomChecker().deepLinkUrl().orEmpty()
        )
    }

    override fun getTestResultsIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.TestResults().deepLinkUrl().orEmpty()
        )
    }

    /**
     * orderId and isOrderEncrypted both go into TestResultDetails, so the encryption flag is part
     * of the link that the access check sees.
     */
    override fun getTestResultDetailsIntent(person: EpicWPPerson, orderId: String?, isOrderEncrypted: Boolean): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.TestResultDetails(orderId, isOrderEncrypted).deepLinkUrl().orEmpty()
        )
    }

    override fun getToDoIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ToDo().deepLinkUrl().orEmpty()
        )
    }

    override fun getToDoChangesIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ToDoChanges().deepLinkUrl().orEmpty()
        )
    }

    override fun getToDoOverdueIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.ToDoOverdue().deepLinkUrl().orEmpty()
        )
    }

    override fun getTrackMyHealthIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.TrackMyHealth().deepLinkUrl().orEmpty()
        )
    }

    override fun getUpcomingOrdersIntent(person: EpicWPPerson): DhOptional<Intent> {
        return getDeepLinkIntent(
            person,
            WPAPIActivityIdentifier.UpcomingOrders().deepLinkUrl().orEmpty()
        )
    }

    /**
     * The same link string drives both the intent and the access lookup, so the two always
     * describe the same destination. The link is used as given, with no cleanDeepLink call, unlike
     * getDeepLinkIntentWithData and hasAccessToDeepLink, which clean it first.
     */
    override fun getDeepLinkIntent(person: EpicWPPerson, link: String): DhOptional<Intent> {
        val intent = WPAPIActivity.makeIntentForActivity(link, context)
        val result = WPAPIActivity.accessResultForActivity(link, person.toMyChart())
        return hasAccess(intent, result)
    }

    /**
     * Resolves an incoming link to one of three DeepLinkResult outcomes. It returns Picker when no
     * person can be chosen, DeepLinkIntent when an intent is produced, and None when the chosen
     * person's lookup yields no intent. The person argument may be null.
     */
    override fun getDeepLinkIntentWithData(
        person: EpicWPPerson?,
        link: String
    ): EpicIntentProvider.DeepLinkResult {
        val uri = Uri.parse(link)
        val cleanedLink = BridgeDeepLink.cleanDeepLink(link)
        // The wprid query parameter is read from the raw link, not the cleaned one, so it is
        // available even if cleaning strips it. Picker receives both forms of the link.
        val wpridParam = uri.getQueryParameter("wprid")
        // No unambiguous person for the link: let the user pick one
        val personForLink = getPersonForLink(wpridParam, person) ?: run {
            // A null result from decodeMetaParam becomes an empty string, so Picker always gets a
            // non-null meta value. The return inside run exits the whole method.
            val bridgeMetaParam = EpicDeepUtils.decodeMetaParam(uri) ?: ""
            return EpicIntentProvider.DeepLinkResult.Picker(cleanedLink, link, bridgeMetaParam)
        }
        // Set before the intent is built, so the current person changes even when the outcome is
        // None.
        epicRepository.setCurrentPerson(personForLink)
        // item is null when hasAccess yields an empty DhOptional, and that null selects None
        // below.
        val deepLinkIntent = getDeepLinkIntent(personForLink, cleanedLink).item
        return when {
            deepLinkIntent != null -> EpicIntentProvider.DeepLinkResult.DeepLinkIntent(deepLinkIntent)
            else -> EpicIntentProvider.DeepLinkResult.None
        }
    }

    /**
     * Picks a person in priority order: first the stored person whose wprid equals the link's
     * wprid, then the caller's person, then the only stored person if exactly one exists.
     * Otherwise it returns null. Example: with no wprid, a null person and two stored persons, the
     * result is null and so a Picker. If wprid matches no one and a person is given, that person
     * is returned.
     */
    private fun getPersonForLink(personIdString: String?, person: EpicWPPerson?): EpicWPPerson? {
        val persons = epicRepository.getPersons()
        // takeIf discards the match when the id is null or empty. A stored person whose wprid is
        // also null is therefore never picked just because both sides are null.
        val epicPerson = persons.firstOrNull { it.wprid == personIdString }.takeIf {
            personIdString.isNullOrEmpty().not()
        }
        // The size check keeps the last fallback from guessing among several persons. An empty
        // list gives null from firstOrNull, so the result is null.
        return epicPerson ?: person ?: persons.firstOrNull()?.takeIf { persons.size == 1 }
    }

    /**
     * Cleans the link before checking, matching the link that getDeepLinkIntentWithData launches,
     * and builds no intent. The boolean comes straight from hasAccess on the library's access
     * result.
     */
    override fun hasAccessToDeepLink(person: EpicWPPerson, link: String): Boolean {
        return WPAPIActivity.accessResultForActivity(
            BridgeDeepLink.cleanDeepLink(link),
            person.toMyChart()
        ).hasAccess()
    }

    // The access checks above pass the intent and the result side by side.
    private fun hasAccess(intent: Intent?, result: WPAPIAccessResult): DhOptional<Intent> = intent.hasAccess(result)

}
