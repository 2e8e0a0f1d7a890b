/*
 * Sends two kinds of analytics to the server: numeric feature-usage metrics, and audit log entries
 * that describe a user action with name/value mnemonics. Both paths look up the application
 * component from the default component provider, take its user context, build a web service
 * through the generated audit web service API and run it; if the component or user context is
 * missing they return without sending anything. An audit entry is created with createEntry, which
 * captures the current user and patient at that moment. The caller then adds mnemonics, and
 * sendAuditEntry or sendAuditEntries stamps the action time just before sending. The enums hold
 * the numeric codes and descriptor strings that identify events to the server.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class is used to log feature-specific metrics to the server for analytics purposes.
 */
public class AuditUtil {
    // Create a new E1M command entry with the provided descriptor
    public static E1MAuditLogEntry createEntry(E1MEntryType descriptor){
        // The entry reads the user and patient contexts now, at creation, not when it is sent; its
        // action time stays null until sendAuditEntries stamps it.
        return new E1MAuditLogEntry(descriptor);
    }

    public static void logFeature(FeatureTrackingMetric feature) {
        // A null details list is passed straight through to logFeatureUsage.
        logFeatureWithDetails(feature, null);
    }

    public static void logFeatureWithDetails(FeatureTrackingMetric feature, List details) {
        // If there is no application component or no user context, the method returns silently, so
        // a metric logged before login is dropped rather than queued.
        IApplicationComponentAPI appComponentAPI =
                ComponentAPIProvider.getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentAPI == null) {
            return;
        }
        UserContext userContext = appComponentAPI.getUserContext();
        if (userContext == null) {
            return;
        }
        IPEOrganization org = userContext.getOrganization();
        // Both a non-null organization and the FEATURE_USAGE_LOGGING flag are required; otherwise
        // nothing is sent.
        if (org != null && org.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)) {
            // Only the metric's numeric code is sent, for example MOBILE_PRINT sends 320127.
            WebService service = GeneratedAuditWebServiceAPI.getInstance().logFeatureUsage(userContext, feature.getValue(), details);
            service.run();
        }
    }

    // Sends a list of E1M Audit Log entries to their server for tracking
    public static void sendAuditEntries(List<E1MAuditLogEntry> entries){
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentAPI == null) {
            return;
        }
        UserContext userContext = appComponentAPI.getUserContext();
        if (userContext == null) {
            return;
        }
        // Every entry in the batch gets its own new Date at this point, overwriting any earlier
        // stamp, so the recorded time is the send time, not the creation time. Entries are stamped
        // only after both context checks pass; an early return leaves them unstamped. A null list
        // throws NullPointerException here.
        for (E1MAuditLogEntry logEntry : entries) {
            E1MAuditLogEntry.stampActionDateTime(logEntry, new Date());
        }
        WebService service = GeneratedAuditWebServiceAPI.getInstance().addAuditLogEntries(userContext, entries);
        service.run();
    }

    public static void sendAuditEntry(E1MAuditLogEntry entry){
        // The entry is wrapped in a one-element list. sendAuditEntries only iterates the list and
        // passes it on, so it is sent as a batch of one.
        sendAuditEntries(Collections.singletonList(entry));
    }

    /**
     * Each constant carries the descriptor string that the constructor copies into an entry's
     * DefinitionDescriptor field.
     */
    public enum E1MEntryType {
        /** This event is logged when a user chooses to download a particular document file **/
        DOCUMENT_DETAILS_DOWNLOADED("WPAUD_DOC_GETDOC_DOWNLOAD"),
        /** This event is logged when a user opens the detail view of a particular Activity **/
        DOCUMENT_DETAILS_VIEWED("WPAUD_DOC_GETDOC"),
        /** This event is logged when a user opens a particular Activity in a web view browser **/
        ACTIVITY_OPENED_IN_BROWSER("WPAUD_ACTIVITY_OPEN_IN_BROWSER");

        private String _descriptor;
        E1MEntryType(String descriptor){_descriptor = descriptor;}
        /**
         * This accessor is static and package-private, so the descriptor is reachable from the
         * entry constructor but not from outside the package. A null argument throws
         * NullPointerException.
         */
        static String getDescriptor(E1MEntryType descriptor){return descriptor._descriptor;}
    }

    /**
     * The codes are explicit and not contiguous (72 is followed by 74, 99 by 101, and 122 by 138).
     * Use getValue, not ordinal, to get a constant's code.
     */
    public enum LogType {
        DoNotLog(-1),
        Other(0),
        Login(1),
        Medication(2),
        Allergies(3),
        LabResults(4),
        Immunizations(5),
        HealthMaintenance(6),
        HealthSnapshot(7),
        Histories(8),
        EncounterReview(9),
        Demographics(10),
        ProblemList(11),
        AppointmentReview(12),
        AccountInquiry(13),
        Messaging(14),
        ReferralReview(15),
        WalletCard(16),
        Insurance(17),
        AuditTrail(18),
        ChangePassword(19),
        Logout(20),
        PatientNotes(21),
        TermsandConditions(22),
        AccountPayment(23),
        AppointmentSchedule(24),
        AppointmentAutoschedule(25),
        AppointmentCancel(26),
        AppointmentConfirm(27),
        ClassesReview(28),
        ClassesSchedule(29),
        ReferralRequest(30),
        CustomerServiceRequest(31),
        MedicalAdviceRequest(32),
        MedicationRenewalRequest(33),
        HealthMaintenanceSchedule(34),
        AddressChangeRequest(35),
        ContextRelavancy(36),
        ProviderSearch(37),
        ProviderDetails(38),
        DrivingDirections(39),
        RecentPayments(40),
        LabTests(41),
        AccountDetails(42),
        BenefitDetails(43),
        AppointmentDetails(44),
        EncounterDetails(45),
        PHRAllergies(46),
        PHRHealthissues(47),
        PHRImmunizations(48),
        PHRInsurance(49),
        PHRMeds(50),
        PHRProviders(51),
        Claims(52),
        Eligibility(53),
        CCLIST(54),
        CCCSummary(55),
        CRMSummary(56),
        PatPrefs(57),
        ProfileReview(58),
        ProfileChange(59),
        GlucoList(60),
        GlucoMeter(61),
        PatientReport(62),
        Letters(63),
        PrefsUpdate(64),
        PasswordHint(65),
        IPAdmissions(66),
        ProxyAccess(67),
        SwitchContext(68),
        RevokeProxyAccess(69),
        ProxySignup(70),
        AccountSignup(71),
        AccountSignupForProxyUse(72),
        HBAccountDetails(74),
        HospitalAccountDetails(75),
        HospitalStatementDetails(76),
        ResultComponentGraphing(77),
        FlowsheetReportsList(78),
        FlowsheetReportDetail(79),
        CoverageView(80),
        PasswordResetQuesAns(81),
        HistoryQuestionnaire(82),
        PatientEnteredFlowsheet(83),
        PBStatementDetails(84),
        HealthPlanAccessControl(85),
        HealthPlanAddDep(86),
        HealthPlanTermDep(87),
        HealthPlanTermCvg(88),
        HealthPlanOpenEnrollApplication(89),
        HealthPlanRequest(90),
        HealthPlandetail(91),
        HealthPlanSelectPeriod(92),
        HealthPlanSelectApplication(93),
        HealthPlanChgAddr(94),
        HealthPlanChgPCP(95),
        HealthPlanMemDemog(96),
        ViewTicketList(97),
        AppointmentDirCancel(98),
        Questionnaire(99),
        ViewScan(101),
        ProxyEnter(102),
        ProxyExit(103),
        GetPCP(104),
        EVisitPayment(105),
        GrowthChart(106),
        CopayPayment(107),
        PatInitQuestionnaire(108),
        EVisit(109),
        CreditCardManagement(110),
        AlertsRetrievedByRemoteSystem(111),
        LoginFromRemoteSystem(112),
        RemoteCharts(113),
        SwitchToRemoteSite(114),
        DownloadCCD(115),
        CreateExternalLink(116),
        RemoveExternalLink(117),
        SendDocumentToRemoteSystem(118),
        UpdateInsurance(119),
        UpdateAllergies(120),
        UpdateMedications(121),
        UpdateProblems(122),
        SwitchLocale(138),
        StreamingStatusUpdate(145),
        ViewDocument(184),
        DeclineTermsAndConditions(246);


        private int value;

        public int getValue() {
            return value;
        }

        LogType(int value) {
            this.value = value;
        }
    }

    /**
     * The codes are explicit and sparse; only getValue gives the number sent by
     * logFeatureWithDetails.
     */
    public enum FeatureTrackingMetric {
        UNKNOWN(-1),
        SHOW_GLUCOSE_TRENDS(81146),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_SHOWN(81271),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_ACCEPTED(81272),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED(81274),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_GRANTED(81275),
        MOBILE_PRINT(320127),
        MOBILE_GO_TO_SIGNUP(320266),
        MOBILE_GO_TO_LOGIN_PAGE(320267),
        MOBILE_JUMP_TO_ACCOUNT(320268),
        EPIC_FUN_FACTS(324080);


        private int _value;

        private FeatureTrackingMetric(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * This is a linear scan over all constants. An unmatched code returns null, not UNKNOWN;
         * for example fromValue(-1) gives UNKNOWN but fromValue(5) gives null.
         */
        public static FeatureTrackingMetric fromValue(int value) {
            for (FeatureTrackingMetric metric : FeatureTrackingMetric.values()) {
                if (metric.getValue() == value) {
                    return metric;
                }
            }
            return null;
        }

    }

    /**
     * The E1MAuditLogEntry class represents the object used when both accessing and using the E1M web service
     * for logging WP actions to AuditTrail.
     **/
    public static class E1MAuditLogEntry {
        /**
         * These private fields have no getters in this class. The SerializedName annotations give
         * the JSON keys they take under Gson.
         */
        @SuppressWarnings("unused")
        @SerializedName(value = "WprId")
        private String _wprId;
        @SuppressWarnings("unused")
        @SerializedName(value = "IsSystemLevelEvent")
        private boolean _isSystemLevelEvent;
        @SuppressWarnings({"unused"})
        @SerializedName(value = "Mnemonics")
        private List<Mnemonic> _mnemonics;
        @SuppressWarnings({"unused"})
        @SerializedName(value = "DefinitionDescriptor")
        private String _definitionDescriptor;
        @SuppressWarnings({"unused"})
        @SerializedName(value = "PatientIndex")
        private String _patientIndex;
        @SuppressWarnings({"unused"})
        @SerializedName(value = "ActionDateTime")
        private Date _actionDateTime;

        //The developer who is creating this entry should call the addMnemonic method afterwards to add all required mnemonics.
        private E1MAuditLogEntry(E1MEntryType descriptor){
            // When there is no application component, _wprId, _patientIndex and _actionDateTime
            // keep their default null and _isSystemLevelEvent its default false, so that branch
            // sets the same values the defaults would.
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(appComponentAPI != null){//user and patient details are only filled in when there is an application component
                UserContext userContext = appComponentAPI.getUserContext();
                PatientContext patientContext = appComponentAPI.getPatientContext();
                // Either context can be null independently; each missing context simply leaves its
                // field null.
                IPEPerson prov = userContext != null ?  userContext.getUser() : null;
                IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;
                _wprId = prov != null ? prov.getIdentifier() : null;
                // A patient index is recorded only when the patient implements IPEPatientIndex;
                // the int is turned into its decimal string, for example 42 becomes "42".
                _patientIndex = patient instanceof IPEPatientIndex ? Integer.toString( ((IPEPatientIndex) patient).getPatientIndex() ) : null;
                _isSystemLevelEvent = false;
                _actionDateTime = null;
            }

            // These two steps run whether or not a component was found. addMnemonic therefore
            // never meets a null list, and the descriptor is always taken from the given entry
            // type.
            _mnemonics = new ArrayList<>();
            _definitionDescriptor = E1MEntryType.getDescriptor(descriptor);
        }

        /**
         * This static package-level hook lets sendAuditEntries set the time while the setter
         * itself stays private.
         */
        static void stampActionDateTime(E1MAuditLogEntry instance, Date date){
            instance.setActionDateTime(date);
        }

        private void setActionDateTime(Date date){
            _actionDateTime = date;
        }

        /**
         * Mnemonics are appended in call order. Duplicate names are kept as separate entries;
         * nothing is replaced or checked.
         */
        public void addMnemonic(String mnemonicName, String mnemonicValue){
            Mnemonic m = new Mnemonic(mnemonicName, mnemonicValue);
            _mnemonics.add(m);
        }
    }

    static class Mnemonic {
        @SuppressWarnings("unused")
        @SerializedName(value = "Name")
        private String _name;
        @SuppressWarnings("unused")
        @SerializedName(value = "Value")
        private String _value;

        private Mnemonic(){};

        Mnemonic(String name, String value){
            _name = name;
            _value = value;
        }
    }

    /**
     * Specifies whether the command action type is a GET or a PUT
     */
    public enum CommandActionType {
        /**
         * The action types map to the numeric codes 1 and 2, read through getValue.
         */
        Get(1), Put(2);

        private int value;

        public int getValue() {
            return value;
        }
        CommandActionType(int value){
            this.value = value;
    }

    }

    /**
     * Specifies a summary level target and its count
     */
    public static class SummaryLevelTargetAndCount {
        @SerializedName(value = "SummaryLevel")
        private int _summaryLevel;

        @SerializedName(value = "SummaryLevelTarget")
        private String _summaryLevelTarget;

        @SerializedName(value = "Count")
        private int _count;

        /**
         * The sub-level is a boxed Integer, unlike the int fields, so it can stay null. The
         * three-argument constructor leaves it and the sub-level target null.
         */
        @SerializedName(value = "SummarySubLevel")
        private Integer _summarySubLevel;

        @SerializedName(value = "SummarySubLevelTarget")
        private String _summarySubLevelTarget;

        /**
         * This overload delegates to the five-argument constructor with no sub-level and no
         * sub-level target.
         */
        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count) {
            this(summaryLevel, summaryLevelTarget, count, null, null);
        }

        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count, Integer summarySubLevel, String summarySubLevelTarget) {
            _summaryLevel = summaryLevel;
            _summaryLevelTarget = summaryLevelTarget;
            _count = count;
            _summarySubLevel = summarySubLevel;
            _summarySubLevelTarget = summarySubLevelTarget;
        }
    }
}
