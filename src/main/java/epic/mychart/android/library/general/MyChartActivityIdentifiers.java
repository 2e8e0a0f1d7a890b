/*
 * Maps the feature strings of deep links to the screen features that open them, and to the public
 * API's description of the activity a link opens. Each constant pairs one BaseFeatureType with an
 * ordered list of accepted feature identifiers, and the first of them is its main string.
 * fromFeatureString normalizes the incoming feature and every candidate in the same way, then
 * scans the constants in declaration order, so the first match wins. getApiActivity turns the
 * chosen constant and the link's URL into a WPAPIActivityIdentifier, reading single values such as
 * an appointment or message id from the URL's query. The table never changes; only getApiActivity
 * reads outside state, namely the current patient at the moment of the call.
 */
package epic.mychart.android.library.general;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import java.util.Locale;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * The library's route table: each identifier joins the feature strings of deep links
 * (epichttp://<feature>, from DeepLinkFeatureIdentifier) to the BaseFeatureType whose screen
 * opens them. Only features with a screen in the library or a portal SDK component have an
 * identifier; any other link is UNSUPPORTED.
 */
public enum MyChartActivityIdentifiers {
    /**
     * Each constant takes the screen feature first, then any number of feature identifiers.
     * Aliases such as ACCOUNT_SETTINGS2 and ACCOUNT_SETTINGS3 lead to the same constant, and only
     * the first identifier listed is reported by getFeatureString.
     */
    ACCOUNT_DEACTIVATION(BaseFeatureType.ACCOUNT_DEACTIVATION, DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION),
    ACCOUNT_SETTINGS(BaseFeatureType.ACCOUNT_SETTINGS, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS3),
    ADD_FLOWSHEET_READINGS(BaseFeatureType.ADD_FLOWSHEET_READINGS, DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS, DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2),
    ALLERGIES(BaseFeatureType.ALLERGIES, DeepLinkFeatureIdentifier.ALLERGIES, DeepLinkFeatureIdentifier.ALLERGIES2),
    APPOINTMENT_ARRIVAL_CHECKIN(BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN2),
    APPOINTMENT_ARRIVAL_SETUP(BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP),
    APP_PREFERENCES(BaseFeatureType.APP_PREFERENCES, DeepLinkFeatureIdentifier.APP_PREFERENCES),
    APPOINTMENTS(BaseFeatureType.APPOINTMENTS_LIST, DeepLinkFeatureIdentifier.APPOINTMENTS, DeepLinkFeatureIdentifier.VISITS),
    ASK_QUESTION(BaseFeatureType.ASK_QUESTION, DeepLinkFeatureIdentifier.ASK_QUESTION),
    BILLING(BaseFeatureType.BILLING_ACCOUNTS_LIST, DeepLinkFeatureIdentifier.BILLING, DeepLinkFeatureIdentifier.BILLING2),
    BILLING_DOCUMENT(BaseFeatureType.BILLING_DOCUMENT, DeepLinkFeatureIdentifier.BILLING_DOCUMENT),
    BILLING_CUSTOMER_SERVICE(BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE, DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE),
    BUTTON_SANDBOX(BaseFeatureType.BUTTON_SANDBOX, DeepLinkFeatureIdentifier.BUTTON_SANDBOX),
    CARE_TEAM(BaseFeatureType.CARE_TEAM, DeepLinkFeatureIdentifier.CARE_TEAM, DeepLinkFeatureIdentifier.CARE_TEAM2),
    COMMUNITY_MANAGE(BaseFeatureType.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2),
    COMMUNITY_MANAGE_LINKED(BaseFeatureType.COMMUNITY_MANAGE_LINKED, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED),
    COVID_STATUS(BaseFeatureType.COVID_STATUS, DeepLinkFeatureIdentifier.COVID_STATUS),
    CONTACT_VERIFICATION(BaseFeatureType.CONTACT_VERIFICATION, DeepLinkFeatureIdentifier.CONTACT_VERIFICATION),
    CUSTOMER_SERVICE(BaseFeatureType.GET_CUSTOMER_SERVICE, DeepLinkFeatureIdentifier.CUSTOMER_SERVICE, DeepLinkFeatureIdentifier.CUSTOMER_SERVICE2, DeepLinkFeatureIdentifier.LEGACY_CUSTOMER_SERVICE),
    DOCUMENT_HUB(BaseFeatureType.DOCUMENT_HUB, DeepLinkFeatureIdentifier.DOCUMENT_HUB),
    ECHECKIN(BaseFeatureType.ECHECKIN, DeepLinkFeatureIdentifier.ECHECKIN),
    EMAIL_VERIFICATION(BaseFeatureType.EMAIL_VERIFICATION, DeepLinkFeatureIdentifier.EMAIL_VERIFICATION),
    EVISIT(BaseFeatureType.EVISIT, DeepLinkFeatureIdentifier.EVISIT, DeepLinkFeatureIdentifier.EVISIT2, DeepLinkFeatureIdentifier.EVISIT3, DeepLinkFeatureIdentifier.EVISIT4),
    FAMILY_ACCESS(BaseFeatureType.FAMILY_ACCESS, DeepLinkFeatureIdentifier.FAMILY_ACCESS, DeepLinkFeatureIdentifier.FAMILY_ACCESS2),
    FDI(BaseFeatureType.FDI, DeepLinkFeatureIdentifier.FDI, DeepLinkFeatureIdentifier.FDI2, DeepLinkFeatureIdentifier.FDI3),
    FUTURE_APPOINTMENT(BaseFeatureType.FUTURE_APPOINTMENT, DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, DeepLinkFeatureIdentifier.START_VIDEO_VISIT),
    HEALTH_CONNECTIONS(BaseFeatureType.HEALTH_CONNECTIONS, DeepLinkFeatureIdentifier.HEALTH_CONNECTIONS),
    HEALTH_CONNECT_ONBOARDING(BaseFeatureType.HEALTH_CONNECT_ONBOARDING, DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING),
    HEALTH_ISSUES(BaseFeatureType.HEALTH_ISSUES, DeepLinkFeatureIdentifier.HEALTH_ISSUES, DeepLinkFeatureIdentifier.HEALTH_ISSUES2),
    HEALTH_LINKS(BaseFeatureType.HEALTH_LINKS, DeepLinkFeatureIdentifier.HEALTH_LINKS),
    HEALTH_SUMMARY(BaseFeatureType.HEALTH_SUMMARY, DeepLinkFeatureIdentifier.HEALTH_SUMMARY, DeepLinkFeatureIdentifier.HEALTH_SUMMARY2, DeepLinkFeatureIdentifier.HEALTH_SUMMARY3),
    IMMUNIZATIONS(BaseFeatureType.IMMUNIZATIONS, DeepLinkFeatureIdentifier.IMMUNIZATIONS, DeepLinkFeatureIdentifier.IMMUNIZATIONS2),
    /**
     * IMPLANTS has no screen feature of its own name: it opens GENERIC_MO_JUMP, so a change to
     * that feature's screen also changes where this link goes.
     */
    IMPLANTS(BaseFeatureType.GENERIC_MO_JUMP, DeepLinkFeatureIdentifier.IMPLANTS),
    INSURANCE(BaseFeatureType.INSURANCE_LEGACY, DeepLinkFeatureIdentifier.INSURANCE_SUMMARY, DeepLinkFeatureIdentifier.LEGACY_INSURANCE_CARDS),
    LANGUAGE_PICKER(BaseFeatureType.LANGUAGE_PICKER, DeepLinkFeatureIdentifier.LANGUAGE_PICKER),
    LOGOUT(BaseFeatureType.LOGOUT, DeepLinkFeatureIdentifier.LOGOUT),
    MEDICAL_ADVICE(BaseFeatureType.GET_MEDICAL_ADVICE, DeepLinkFeatureIdentifier.MEDICAL_ADVICE, DeepLinkFeatureIdentifier.LEGACY_MEDICAL_ADVICE),
    MEDICATIONS(BaseFeatureType.MEDICATIONS_LIST, DeepLinkFeatureIdentifier.MEDICATIONS, DeepLinkFeatureIdentifier.MEDICATIONS2),
    MESSAGES(BaseFeatureType.MESSAGES_LIST, DeepLinkFeatureIdentifier.MESSAGES, DeepLinkFeatureIdentifier.MESSAGES2),
    /**
     * MESSAGE_DETAILS opens the same MESSAGES_LIST feature as MESSAGES. The two differ only
     * through getApiActivity, which gives MessageDetails with the link's messageid here and plain
     * Messages for MESSAGES.
     */
    MESSAGE_DETAILS(BaseFeatureType.MESSAGES_LIST, DeepLinkFeatureIdentifier.MESSAGE_DETAILS, DeepLinkFeatureIdentifier.MESSAGE_DETAILS2, DeepLinkFeatureIdentifier.LEGACY_MESSAGE_DETAILS),
    MOBILE_VERIFICATION(BaseFeatureType.MOBILE_VERIFICATION, DeepLinkFeatureIdentifier.MOBILE_VERIFICATION),
    MYCHART_NOW_HOME(BaseFeatureType.MYCHART_NOW_HOME, DeepLinkFeatureIdentifier.MYCHART_NOW_HOME, DeepLinkFeatureIdentifier.MYCHART_NOW_HOME2),
    MY_DOCUMENTS(BaseFeatureType.MY_DOCUMENTS, DeepLinkFeatureIdentifier.MY_DOCUMENTS, DeepLinkFeatureIdentifier.MY_DOCUMENTS2),
    NATIVE_EXTERNAL_PAYMENT(BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT),
    NOTIFICATION_PREFERENCES(BaseFeatureType.NOTIFICATION_PREFERENCES, DeepLinkFeatureIdentifier.NOTIFICATION_PREFERENCES),
    ON_DEMAND_TELEHEALTH(BaseFeatureType.ON_DEMAND_TELEHEALTH, DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH, DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH2),
    ON_MY_WAY(BaseFeatureType.ONMYWAY, DeepLinkFeatureIdentifier.ON_MY_WAY, DeepLinkFeatureIdentifier.ON_MY_WAY2),
    OPEN_URL(BaseFeatureType.OPEN_URL, DeepLinkFeatureIdentifier.OPEN_URL),
    PAPERLESS_BILLING(BaseFeatureType.PAPERLESS_STATEMENTS, DeepLinkFeatureIdentifier.PAPERLESS_BILLING, DeepLinkFeatureIdentifier.PAPERLESS_BILLING2, DeepLinkFeatureIdentifier.PAPERLESS_BILLING3),
    /**
     * All seven identifiers here, the admission ones included, resolve to this one constant, so
     * getApiActivity gives each of them AppointmentAVS built from the link's "dat" value.
     */
    PAST_APPOINTMENT(BaseFeatureType.PAST_APPOINTMENT, DeepLinkFeatureIdentifier.PAST_APPOINTMENT, DeepLinkFeatureIdentifier.PAST_APPOINTMENT2, DeepLinkFeatureIdentifier.PAST_APPOINTMENT3, DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES, DeepLinkFeatureIdentifier.PAST_ADMISSION, DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES),
    PATIENT_ESTIMATES(BaseFeatureType.PATIENT_ESTIMATES, DeepLinkFeatureIdentifier.PATIENT_ESTIMATES, DeepLinkFeatureIdentifier.PATIENT_ESTIMATES2),
    PERSONALIZE(BaseFeatureType.PERSONALIZE, DeepLinkFeatureIdentifier.PERSONALIZE),
    PREMIUM_BILLING(BaseFeatureType.PREMIUM_BILLING, DeepLinkFeatureIdentifier.PREMIUM_BILLING, DeepLinkFeatureIdentifier.PREMIUM_BILLING2),
    PREVENTIVE_CARE(BaseFeatureType.PREVENTIVE_CARE, DeepLinkFeatureIdentifier.PREVENTIVE_CARE),
    PROXY_CONFIRMATION(BaseFeatureType.PROXY_CONFIRMATION, DeepLinkFeatureIdentifier.PROXY_CONFIRMATION),
    QUESTIONNAIRES(BaseFeatureType.QUESTIONNAIRES, DeepLinkFeatureIdentifier.QUESTIONNAIRES, DeepLinkFeatureIdentifier.QUESTIONNAIRES2),
    /**
     * Both DIRECT_SCHEDULE and REQUEST_SCHEDULE open QUICKSCHEDULE. getApiActivity has no case for
     * this constant, so it reports Undefined for these links.
     */
    DIRECT_SCHEDULE(BaseFeatureType.QUICKSCHEDULE, DeepLinkFeatureIdentifier.DIRECT_SCHEDULE, DeepLinkFeatureIdentifier.REQUEST_SCHEDULE),
    SCHEDULING(BaseFeatureType.WEB_SCHEDULE_APPOINTMENT, DeepLinkFeatureIdentifier.SCHEDULING),
    SCHEDULING_TICKETS(BaseFeatureType.SCHEDULING_TICKETS, DeepLinkFeatureIdentifier.SCHEDULING_TICKETS),
    SCREENING(BaseFeatureType.SCREENING, DeepLinkFeatureIdentifier.SCREENING),
    SHORTCUT_PERSONALIZATION(BaseFeatureType.SHORTCUT_PERSONALIZATION, DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION),
    SVG_THEME_LIBRARY(BaseFeatureType.SVG_THEME_LIBRARY, DeepLinkFeatureIdentifier.SVG_THEME_LIBRARY),
    TEST_RESULT_DETAIL(BaseFeatureType.TEST_RESULT_DETAIL, DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL, DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2),
    TEST_RESULTS(BaseFeatureType.TEST_RESULTS_LIST, DeepLinkFeatureIdentifier.TEST_RESULTS, DeepLinkFeatureIdentifier.TEST_RESULTS2),
    TO_DO(BaseFeatureType.TO_DO, DeepLinkFeatureIdentifier.TODO),
    TO_DO_CHANGES(BaseFeatureType.TO_DO_CHANGES, DeepLinkFeatureIdentifier.TODO_CHANGES, DeepLinkFeatureIdentifier.TODO_CHANGES2),
    TO_DO_CHANGE_DETAILS(BaseFeatureType.TO_DO_CHANGE_DETAILS, DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS),
    TO_DO_LINK_TASK(BaseFeatureType.TO_DO_LINK_TASK, DeepLinkFeatureIdentifier.TODO_LINK_TASK),
    TO_DO_MANAGE_REMINDERS(BaseFeatureType.TO_DO_MANAGE_REMINDERS, DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS),
    TO_DO_PROGRESS(BaseFeatureType.TO_DO_PROGRESS, DeepLinkFeatureIdentifier.TODO_PROGRESS),
    TRACK_MY_HEALTH(BaseFeatureType.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2, DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH),
    /**
     * UNSUPPORTED lists no feature identifiers, so getFeatureString returns null for it.
     * fromFeatureString can never return this constant either: a lookup miss comes back as null.
     */
    UNSUPPORTED(BaseFeatureType.UNSUPPORTED);

    /**
     * Not unique across constants: MESSAGES and MESSAGE_DETAILS share MESSAGES_LIST, and
     * APPOINTMENTS uses APPOINTMENTS_LIST. Going from a BaseFeatureType back to an identifier is
     * therefore not one-to-one.
     */
    private final BaseFeatureType baseFeature;
    /**
     * The varargs array built for each constant. Its order matters: index 0 is the main feature
     * string, and it is also the order in which fromFeatureString tries the candidates.
     */
    private final DeepLinkFeatureIdentifier[] features;

    MyChartActivityIdentifiers(BaseFeatureType baseFeature, DeepLinkFeatureIdentifier... features) {
        this.baseFeature = baseFeature;
        this.features = features;
    }

    /** @return the feature that opens the screen of this identifier. */
    public BaseFeatureType getBaseFeature() {
        return baseFeature;
    }

    /** @return the main feature string of this identifier, or null for UNSUPPORTED. */
    @Nullable
    public String getFeatureString() {
        // The length check covers UNSUPPORTED's empty array. For ACCOUNT_SETTINGS this returns the
        // string of DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS, never that of ACCOUNT_SETTINGS2 or
        // ACCOUNT_SETTINGS3.
        return features.length == 0 ? null : features[0].getFeatureString();
    }

    /**
     * @param feature a link's feature: its address without scheme, lower case; a '/' may be
     *                written as ' ' (as DeepLink.getFeature gives it)
     * @return the identifier of that feature, or null if no screen handles it
     */
    @Nullable
    public static MyChartActivityIdentifiers fromFeatureString(@Nullable String feature) {
        // A null feature returns null here, because normalize would dereference it.
        if (feature == null) {
            return null;
        }
        // The input is normalized once, outside the loops, while each candidate is normalized on
        // every comparison. A link feature written "Foo/Bar " and a candidate "foo bar" both
        // become "foo bar" and match.
        String wanted = normalize(feature);
        // A linear scan over every constant and every identifier of each. If one identifier were
        // listed under two constants, the earlier constant would always win and the later one
        // would be unreachable for it.
        for (MyChartActivityIdentifiers identifier : values()) {
            for (DeepLinkFeatureIdentifier candidate : identifier.features) {
                if (normalize(candidate.getFeatureString()).equals(wanted)) {
                    return identifier;
                }
            }
        }
        // Also reached for an empty or whitespace-only feature, which normalizes to "" and matches
        // only if some candidate also normalizes to "".
        return null;
    }

    /**
     * An alias of fromFeatureString, with the same normalization and the same null results.
     */
    @Nullable
    public static MyChartActivityIdentifiers fromFeature(@Nullable String feature) {
        return fromFeatureString(feature);
    }

    private static String normalize(String feature) {
        // Locale.US keeps the lower-casing independent of the device locale, for example the
        // Turkish dotless i. Trimming runs before the '/' replacement, so "foo/" becomes "foo "
        // with the trailing space kept, and it does not equal "foo".
        return feature.trim().toLowerCase(Locale.US).replace('/', ' ');
    }

    /** @return the public API's name for the activity the link opens. */
    public WPAPIActivityIdentifier getApiActivity(DeepLink deepLink) {
        // Only the constants listed below get a specific identifier. Every other constant,
        // UNSUPPORTED included, falls through to Undefined, and each call builds a new instance.
        switch (this) {
            case ACCOUNT_SETTINGS:
                return new WPAPIActivityIdentifier.AccountSettings();
            case APPOINTMENT_ARRIVAL_CHECKIN:
                // The csn comes from the link's query, and the patient is whoever WPUser reports
                // as current at this moment. Any person switch must therefore happen before this
                // call to affect the result; the two trailing arguments are always null.
                return new WPAPIActivityIdentifier.AppointmentArrivalCheckIn(query(deepLink, "csn"), WPUser.getCurrentPatient(), null, null);
            case APPOINTMENT_ARRIVAL_SETUP:
                return new WPAPIActivityIdentifier.AppointmentArrivalSetup();
            case APPOINTMENTS:
                return new WPAPIActivityIdentifier.AppointmentList();
            case ASK_QUESTION:
                return new WPAPIActivityIdentifier.AskAQuestion();
            case BILLING:
                return new WPAPIActivityIdentifier.BillingSummary();
            case CARE_TEAM:
                return new WPAPIActivityIdentifier.CareTeam();
            case COMMUNITY_MANAGE:
                return new WPAPIActivityIdentifier.LinkMyAccounts();
            case CUSTOMER_SERVICE:
                return new WPAPIActivityIdentifier.CustomerService();
            case DOCUMENT_HUB:
                return new WPAPIActivityIdentifier.DocumentHub();
            case EVISIT:
                return new WPAPIActivityIdentifier.Evisit();
            case FAMILY_ACCESS:
                return new WPAPIActivityIdentifier.FamilyAccess();
            case FUTURE_APPOINTMENT:
                // This case reads the csn query value as well but passes no patient, unlike the
                // arrival check-in case above.
                return new WPAPIActivityIdentifier.FutureAppointmentDetails(query(deepLink, "csn"));
            case HEALTH_ISSUES:
                return new WPAPIActivityIdentifier.HealthIssues();
            case HEALTH_SUMMARY:
                return new WPAPIActivityIdentifier.HealthSummary();
            case MEDICAL_ADVICE:
                return new WPAPIActivityIdentifier.MedicalAdvice();
            case MEDICATIONS:
                return new WPAPIActivityIdentifier.Medications();
            case MESSAGES:
                return new WPAPIActivityIdentifier.Messages();
            case MESSAGE_DETAILS:
                // The messageid query value, or null when the link has none.
                return new WPAPIActivityIdentifier.MessageDetails(query(deepLink, "messageid"));
            case MY_DOCUMENTS:
                return new WPAPIActivityIdentifier.MyDocuments();
            case ON_DEMAND_TELEHEALTH:
                // The reasonforvisitid query value, or null when the link has none.
                return new WPAPIActivityIdentifier.OnDemandVideoVisit(query(deepLink, "reasonforvisitid"));
            case ON_MY_WAY:
                return new WPAPIActivityIdentifier.OnMyWay();
            case PAPERLESS_BILLING:
                return new WPAPIActivityIdentifier.PaperlessBilling();
            case PAST_APPOINTMENT:
                // The "dat" value from the query; it is null when absent and is passed on
                // regardless.
                return new WPAPIActivityIdentifier.AppointmentAVS(query(deepLink, "dat"));
            case PATIENT_ESTIMATES:
                return new WPAPIActivityIdentifier.PatientEstimates();
            case PERSONALIZE:
                return new WPAPIActivityIdentifier.Personalize();
            case PREMIUM_BILLING:
                return new WPAPIActivityIdentifier.PremiumBilling();
            case QUESTIONNAIRES:
                return new WPAPIActivityIdentifier.Questionnaires();
            case SCHEDULING:
                return new WPAPIActivityIdentifier.Scheduling();
            case TEST_RESULTS:
                return new WPAPIActivityIdentifier.TestResults();
            case TRACK_MY_HEALTH:
                return new WPAPIActivityIdentifier.TrackMyHealth();
            default:
                return new WPAPIActivityIdentifier.Undefined();
        }
    }

    @Nullable
    private static String query(DeepLink deepLink, String name) {
        // Reads the full URL rather than the link's stored parameters. getQueryParameter returns
        // the first value, percent-decoded, or null when the name is absent. Name matching is
        // case-sensitive, so a link must carry these names in this exact lower case;
        // DeepLinkManager.buildDeepLinkUrl writes its parameter names in lower case.
        try {
            return Uri.parse(deepLink.getUrl()).getQueryParameter(name);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }
}
