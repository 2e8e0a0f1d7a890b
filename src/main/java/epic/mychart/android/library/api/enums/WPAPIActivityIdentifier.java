package epic.mychart.android.library.api.enums;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * The library activities the public API can open, each as the deep link (epichttp://<feature>)
 * that the library's route table resolves. Feature strings come from DeepLinkFeatureIdentifier;
 * parameters go into the link's query.
 */
public abstract class WPAPIActivityIdentifier {

    private static final String SCHEME = "epichttp://";

    @Nullable
    private final String featureString;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    protected WPAPIActivityIdentifier(@Nullable DeepLinkFeatureIdentifier feature) {
        this.featureString = feature == null ? null : feature.getFeatureString();
    }

    /** Adds a query parameter to the link; a null value is left out. */
    protected final void addParameter(String name, @Nullable String value) {
        if (value != null) {
            parameters.put(name, value);
        }
    }

    /**
     * @return the deep link that opens this activity, or null when there is none (Undefined)
     */
    @Nullable
    public String deepLinkUrl() {
        if (featureString == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(SCHEME).append(featureString);
        // Some feature strings carry a query already (todo?overdue=true).
        char separator = featureString.indexOf('?') == -1 ? '?' : '&';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append(separator).append(parameter.getKey()).append('=').append(Uri.encode(parameter.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + deepLinkUrl() + ")";
    }

    /** No activity: the link could not be resolved. */
    public static class Undefined extends WPAPIActivityIdentifier {
        public Undefined() {
            super(null);
        }
    }

    /** Opens account settings. */
    public static class AccountSettings extends WPAPIActivityIdentifier {
        public AccountSettings() {
            super(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS);
        }
    }

    /** Opens the setup of arrival check-in. */
    public static class AppointmentArrivalSetup extends WPAPIActivityIdentifier {
        public AppointmentArrivalSetup() {
            super(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP);
        }
    }

    /** Opens the list of appointments. */
    public static class AppointmentList extends WPAPIActivityIdentifier {
        public AppointmentList() {
            super(DeepLinkFeatureIdentifier.APPOINTMENTS);
        }
    }

    /** Opens asking a question. */
    public static class AskAQuestion extends WPAPIActivityIdentifier {
        public AskAQuestion() {
            super(DeepLinkFeatureIdentifier.ASK_QUESTION);
        }
    }

    /** Opens the billing summary. */
    public static class BillingSummary extends WPAPIActivityIdentifier {
        public BillingSummary() {
            super(DeepLinkFeatureIdentifier.BILLING);
        }
    }

    /** Opens the care team. */
    public static class CareTeam extends WPAPIActivityIdentifier {
        public CareTeam() {
            super(DeepLinkFeatureIdentifier.CARE_TEAM);
        }
    }

    /** Opens changing the password. */
    public static class ChangePassword extends WPAPIActivityIdentifier {
        public ChangePassword() {
            super(DeepLinkFeatureIdentifier.CHANGE_PASSWORD);
        }
    }

    /** Opens changing the home shortcuts. */
    public static class ChangeShortcuts extends WPAPIActivityIdentifier {
        public ChangeShortcuts() {
            super(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION);
        }
    }

    /** Opens insurance claims. */
    public static class Claims extends WPAPIActivityIdentifier {
        public Claims() {
            super(DeepLinkFeatureIdentifier.CLAIMS);
        }
    }

    /** Opens the COVID-19 status. */
    public static class CovidStatus extends WPAPIActivityIdentifier {
        public CovidStatus() {
            super(DeepLinkFeatureIdentifier.COVID_STATUS);
        }
    }

    /** Opens contacting customer service. */
    public static class CustomerService extends WPAPIActivityIdentifier {
        public CustomerService() {
            super(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE);
        }
    }

    /** Opens the document hub. */
    public static class DocumentHub extends WPAPIActivityIdentifier {
        public DocumentHub() {
            super(DeepLinkFeatureIdentifier.DOCUMENT_HUB);
        }
    }

    /** Opens patient education. */
    public static class Education extends WPAPIActivityIdentifier {
        public Education() {
            super(DeepLinkFeatureIdentifier.EDUCATION);
        }
    }

    /** Opens e-visits. */
    public static class Evisit extends WPAPIActivityIdentifier {
        public Evisit() {
            super(DeepLinkFeatureIdentifier.EVISIT);
        }
    }

    /** Opens family access (proxies). */
    public static class FamilyAccess extends WPAPIActivityIdentifier {
        public FamilyAccess() {
            super(DeepLinkFeatureIdentifier.FAMILY_ACCESS);
        }
    }

    /** Opens health issues. */
    public static class HealthIssues extends WPAPIActivityIdentifier {
        public HealthIssues() {
            super(DeepLinkFeatureIdentifier.HEALTH_ISSUES);
        }
    }

    /** Opens the health summary. */
    public static class HealthSummary extends WPAPIActivityIdentifier {
        public HealthSummary() {
            super(DeepLinkFeatureIdentifier.HEALTH_SUMMARY);
        }
    }

    /** Opens insurance coverage details. */
    public static class InsuranceCoverageDetails extends WPAPIActivityIdentifier {
        public InsuranceCoverageDetails() {
            super(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS);
        }
    }

    /** Opens letters. */
    public static class Letters extends WPAPIActivityIdentifier {
        public Letters() {
            super(DeepLinkFeatureIdentifier.LETTERS);
        }
    }

    /** Opens linking accounts at other organizations. */
    public static class LinkMyAccounts extends WPAPIActivityIdentifier {
        public LinkMyAccounts() {
            super(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE);
        }
    }

    /** Opens asking for medical advice. */
    public static class MedicalAdvice extends WPAPIActivityIdentifier {
        public MedicalAdvice() {
            super(DeepLinkFeatureIdentifier.MEDICAL_ADVICE);
        }
    }

    /** Opens the medications list. */
    public static class Medications extends WPAPIActivityIdentifier {
        public Medications() {
            super(DeepLinkFeatureIdentifier.MEDICATIONS);
        }
    }

    /** Opens the messages list. */
    public static class Messages extends WPAPIActivityIdentifier {
        public Messages() {
            super(DeepLinkFeatureIdentifier.MESSAGES);
        }
    }

    /** Opens the MyChart Now home. */
    public static class MyChartNowHome extends WPAPIActivityIdentifier {
        public MyChartNowHome() {
            super(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME);
        }
    }

    /** Opens my documents. */
    public static class MyDocuments extends WPAPIActivityIdentifier {
        public MyDocuments() {
            super(DeepLinkFeatureIdentifier.MY_DOCUMENTS);
        }
    }

    /** Opens On My Way (urgent care arrival). */
    public static class OnMyWay extends WPAPIActivityIdentifier {
        public OnMyWay() {
            super(DeepLinkFeatureIdentifier.ON_MY_WAY);
        }
    }

    /** Opens paperless billing. */
    public static class PaperlessBilling extends WPAPIActivityIdentifier {
        public PaperlessBilling() {
            super(DeepLinkFeatureIdentifier.PAPERLESS_BILLING);
        }
    }

    /** Opens cost estimates. */
    public static class PatientEstimates extends WPAPIActivityIdentifier {
        public PatientEstimates() {
            super(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES);
        }
    }

    /** Opens personal information. */
    public static class PersonalInformation extends WPAPIActivityIdentifier {
        public PersonalInformation() {
            super(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION);
        }
    }

    /** Opens personalizing the app. */
    public static class Personalize extends WPAPIActivityIdentifier {
        public Personalize() {
            super(DeepLinkFeatureIdentifier.PERSONALIZE);
        }
    }

    /** Opens premium billing. */
    public static class PremiumBilling extends WPAPIActivityIdentifier {
        public PremiumBilling() {
            super(DeepLinkFeatureIdentifier.PREMIUM_BILLING);
        }
    }

    /** Opens preventive care. */
    public static class PreventiveCare extends WPAPIActivityIdentifier {
        public PreventiveCare() {
            super(DeepLinkFeatureIdentifier.PREVENTIVE_CARE);
        }
    }

    /** Opens questionnaires. */
    public static class Questionnaires extends WPAPIActivityIdentifier {
        public Questionnaires() {
            super(DeepLinkFeatureIdentifier.QUESTIONNAIRES);
        }
    }

    /** Opens scheduling an appointment. */
    public static class Scheduling extends WPAPIActivityIdentifier {
        public Scheduling() {
            super(DeepLinkFeatureIdentifier.SCHEDULING);
        }
    }

    /** Opens Share Everywhere. */
    public static class ShareEverywhere extends WPAPIActivityIdentifier {
        public ShareEverywhere() {
            super(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE);
        }
    }

    /** Opens the sharing hub. */
    public static class SharingHub extends WPAPIActivityIdentifier {
        public SharingHub() {
            super(DeepLinkFeatureIdentifier.SHARING_HUB);
        }
    }

    /** Opens the symptom checker. */
    public static class SymptomChecker extends WPAPIActivityIdentifier {
        public SymptomChecker() {
            super(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER);
        }
    }

    /** Opens test results. */
    public static class TestResults extends WPAPIActivityIdentifier {
        public TestResults() {
            super(DeepLinkFeatureIdentifier.TEST_RESULTS);
        }
    }

    /** Opens To Do. */
    public static class ToDo extends WPAPIActivityIdentifier {
        public ToDo() {
            super(DeepLinkFeatureIdentifier.TODO);
        }
    }

    /** Opens changes to To Do. */
    public static class ToDoChanges extends WPAPIActivityIdentifier {
        public ToDoChanges() {
            super(DeepLinkFeatureIdentifier.TODO_CHANGES);
        }
    }

    /** Opens overdue To Do tasks. */
    public static class ToDoOverdue extends WPAPIActivityIdentifier {
        public ToDoOverdue() {
            super(DeepLinkFeatureIdentifier.TODO_OVERDUE);
        }
    }

    /** Opens Track My Health. */
    public static class TrackMyHealth extends WPAPIActivityIdentifier {
        public TrackMyHealth() {
            super(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH);
        }
    }

    /** Opens upcoming orders. */
    public static class UpcomingOrders extends WPAPIActivityIdentifier {
        public UpcomingOrders() {
            super(DeepLinkFeatureIdentifier.UPCOMING_ORDERS);
        }
    }

    /** Opens the visit summary (after visit summary) of a past appointment. */
    public static class AppointmentAVS extends WPAPIActivityIdentifier {
        public AppointmentAVS(@Nullable String dat) {
            super(DeepLinkFeatureIdentifier.PAST_APPOINTMENT);
            addParameter("dat", dat);
        }
    }

    /** Opens scheduling from a scheduling ticket. */
    public static class AppointmentTicketScheduling extends WPAPIActivityIdentifier {
        public AppointmentTicketScheduling(@Nullable String ticketId) {
            super(DeepLinkFeatureIdentifier.SCHEDULING);
            addParameter("tktId", ticketId);
        }
    }

    /** Opens the details of a future appointment. */
    public static class FutureAppointmentDetails extends WPAPIActivityIdentifier {
        public FutureAppointmentDetails(@Nullable String csn) {
            super(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT);
            addParameter("csn", csn);
        }
    }

    /** Opens eCheck-in for an appointment. */
    public static class EcheckIn extends WPAPIActivityIdentifier {
        public EcheckIn(@Nullable String csn, boolean isCsnEncrypted) {
            super(DeepLinkFeatureIdentifier.ECHECKIN);
            addParameter(isCsnEncrypted ? "ecsn" : "csn", csn);
        }
    }

    /** Opens a message. */
    public static class MessageDetails extends WPAPIActivityIdentifier {
        public MessageDetails(@Nullable String messageId) {
            super(DeepLinkFeatureIdentifier.MESSAGE_DETAILS);
            addParameter("messageid", messageId);
        }
    }

    /** Opens an on-demand video visit, for a reason for visit when one is given. */
    public static class OnDemandVideoVisit extends WPAPIActivityIdentifier {
        public OnDemandVideoVisit(@Nullable String reasonForVisitId) {
            super(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH);
            addParameter("reasonforvisitid", reasonForVisitId);
        }
    }

    /** Opens the details of a test result. */
    public static class TestResultDetails extends WPAPIActivityIdentifier {
        public TestResultDetails(@Nullable String orderId, boolean isOrderEncrypted) {
            super(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL);
            addParameter(isOrderEncrypted ? "eorderid" : "orderid", orderId);
        }
    }

    /**
     * Opens arrival check-in for an appointment; the link carries its csn alone, by which the
     * check-in screen checks the current patient in (the time and mechanism don't go in the link).
     */
    public static class AppointmentArrivalCheckIn extends WPAPIActivityIdentifier {
        public AppointmentArrivalCheckIn(@Nullable String csn, IWPPerson person, Date appointmentTime,
                                         WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism) {
            super(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN);
            addParameter("csn", csn);
        }
    }
}
