/*
 * Every feature the library can open is listed here, each with a lower-case identifier, a default
 * title resource, an optional screen class name, a flag for the standard springboard, and the
 * security points that grant it. Access checks combine two tests: whether the person holds one of
 * those points (WPUser) and whether the server offers the feature's service. A screen class name
 * is resolved by reflection only when it is needed. An activity class is reached through
 * getActivityClass and then modifyIntent. A fragment class, a component-built screen, or the
 * feature's MyChart web page is wrapped in a ComponentActivity intent by getComponentIntent. Each
 * constant is a single instance for the whole process, so a title set with setName changes what
 * getName returns for every caller.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.authentication.login.models.IFeatureBit;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.AppointmentWebViewFragmentManager;
import epic.mychart.android.library.billing.BillingWebViewFragmentManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkResolver;
import epic.mychart.android.library.general.MyChartActivityIdentifiers;
import epic.mychart.android.library.locales.LanguagePickerFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.scheduling.SchedulingWebViewFragmentManager;
import epic.mychart.android.library.evisit.EVisitWebFragmentManager;
import epic.mychart.android.library.onmyway.OnMyWayFragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The library's features: for each, its name, the security points a person needs for it, the
 * server service it needs, and the screen that opens it. A screen is an activity, a fragment
 * shown in ComponentActivity, or (with no screen class) the feature's MyChart web page. Screens
 * are named by class so that the table does not load every screen with it.
 */
public enum BaseFeatureType {
    /**
     * The arguments are, in order: the identifier, the default title, the screen class name,
     * whether the feature is a standard springboard item, and then any number of security points,
     * any one of which is enough. A null class name means getComponentIntent builds the screen.
     */
    ACCOUNT_DEACTIVATION("accountdeactivation", R.string.wp_feature_account_deactivation, null, false),
    ACCOUNT_SETTINGS("accountsettings", R.string.wp_feature_account_settings,
            "epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView", false),
    NOTIFICATION_PREFERENCES("preferences", R.string.wp_notification_preferences_title,
            "epic.mychart.android.library.accountsettings.NotificationPreferencesActivity", false),
    PERSONALIZE("personalize", R.string.wp_personalize_title,
            "epic.mychart.android.library.personalize.LegacyPersonalizeActivity", false, "PERSONALIZE"),
    /**
     * This is a fragment class, so getActivityClass returns null for it and getComponentIntent
     * shows it inside ComponentActivity.
     */
    APPOINTMENTS_LIST("appointments", R.string.wp_feature_appointments,
            "epic.mychart.android.library.appointments.AppointmentListFragment", true, "APPTREVIEW"),
    FUTURE_APPOINTMENT("futureappointment", R.string.wp_feature_appointments,
            "epic.mychart.android.library.appointments.FutureAppointmentFragment", false, "APPTDETAILS"),
    PAST_APPOINTMENT("pastappointment", R.string.wp_feature_appointments,
            "epic.mychart.android.library.appointments.PastAppointmentFragment", false, "PASTVISITDETAILS"),
    APPOINTMENT_ARRIVAL_CHECKIN("appointmentarrivalcheckin", R.string.wp_arrival_check_in_title, null, false, "GEOLOCATIONSELFARRIVAL"),
    APPOINTMENT_ARRIVAL_SETUP("appointmentarrivalsetup", R.string.wp_appointment_arrival_onboarding_activity_title, null, false),
    /**
     * Holding either MAKEAPPT or APPTSCHEDULE enables the feature, because isSecurityEnabledFor
     * stops at the first point the person holds.
     */
    WEB_SCHEDULE_APPOINTMENT("scheduling", R.string.wp_feature_schedule_appointment, null, true, "MAKEAPPT", "APPTSCHEDULE"),
    QUICKSCHEDULE("quickschedule", R.string.wp_feature_quick_schedule, null, false, "MAKEAPPT", "APPTSCHEDULE"),
    RESCHEDULING("rescheduling", R.string.wp_feature_schedule_appointment, null, false, "RESCHEDULEAPPT"),
    ON_DEMAND_TELEHEALTH("ondemandtelehealth", R.string.wp_feature_quick_schedule, null, false),
    SCHEDULING_TICKETS("schedulingtickets", R.string.wp_feature_schedule_appointment, null, false, "TKTSCHED"),
    APPOINTMENT_TICKET_SCHEDULING("appointmentticketscheduling", R.string.wp_feature_schedule_appointment, null, false, "TKTSCHED"),
    EVISIT("evisit", R.string.wp_feature_evisit, null, true),
    ONMYWAY("onmyway", R.string.wp_feature_on_my_way, null, true),
    ECHECKIN("echeckin", R.string.wp_custom_string_echeckin, null, false),
    /**
     * MESSAGES_LIST and ASK_QUESTION open the same activity; only modifyIntent's ask-question
     * extra tells them apart.
     */
    MESSAGES_LIST("messages", R.string.wp_feature_messages,
            "epic.mychart.android.library.messages.MessagesActivity", true, "INBOX"),
    ASK_QUESTION("askquestion", R.string.wp_messages_new_message,
            "epic.mychart.android.library.messages.MessagesActivity", false),
    /**
     * These three features share ComposeActivity. modifyIntent adds the customer-service message
     * type for the two service features only, so medical advice goes out with no message type.
     */
    GET_MEDICAL_ADVICE("medicaladvice", R.string.wp_custom_string_med_advice_title,
            "epic.mychart.android.library.messages.ComposeActivity", false, "MEDICALADVICE"),
    GET_CUSTOMER_SERVICE("customerservice", R.string.wp_feature_customer_service,
            "epic.mychart.android.library.messages.ComposeActivity", false),
    GET_BILLING_CUSTOMER_SERVICE("billingcustomerservice", R.string.wp_feature_billing_customer_service,
            "epic.mychart.android.library.messages.ComposeActivity", false),
    /**
     * With no screen class and no special case in getComponentIntent, the list opens as its web
     * page from getWebPath. TEST_RESULT_DETAIL instead goes through the test-result component.
     */
    TEST_RESULTS_LIST("testresults", R.string.wp_feature_test_results, null, true, "LABS"),
    TEST_RESULT_DETAIL("testresultdetail", R.string.wp_feature_test_results, null, false, "LABDETAILS"),
    /**
     * Four features open HealthSummaryActivity; each one is enabled by its own security point.
     */
    HEALTH_SUMMARY("healthsummary", R.string.wp_feature_health_summary,
            "epic.mychart.android.library.healthsummary.HealthSummaryActivity", true, "HEALTHSUMMARY"),
    ALLERGIES("allergies", R.string.wp_feature_allergies,
            "epic.mychart.android.library.healthsummary.HealthSummaryActivity", false, "ALLERGIES"),
    HEALTH_ISSUES("healthissues", R.string.wp_feature_health_issues,
            "epic.mychart.android.library.healthsummary.HealthSummaryActivity", false, "HEALTHISSUES"),
    IMMUNIZATIONS("immunizations", R.string.wp_feature_immunizations,
            "epic.mychart.android.library.healthsummary.HealthSummaryActivity", false, "IMMUNIZATIONS"),
    MEDICATIONS_LIST("medications", R.string.wp_feature_medications,
            "epic.mychart.android.library.medications.MedicationsActivity", true, "MEDSREVIEW"),
    PREVENTIVE_CARE("healthadvisories", R.string.wp_advisories_title,
            "epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity", false),
    SCREENING("screening", R.string.wp_feature_screenings,
            "epic.mychart.android.library.screenings.WebScreeningsActivity", false),
    QUESTIONNAIRES("questionnaires", R.string.wp_feature_questionnaires, null, true, "GENERALQUESTIONNAIRE"),
    TRACK_MY_HEALTH("trackmyhealth", R.string.wp_feature_track_my_health,
            "epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity", true),
    ADD_FLOWSHEET_READINGS("addflowsheetreadings", R.string.wp_flowsheet_add_readings_title,
            "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity", false),
    HEALTH_LINKS("healthlinks", R.string.wp_feature_health_links,
            "epic.mychart.android.library.healthlinks.HealthLinksActivity", true, "MANAGEEXTERNALACCOUNTS"),
    HEALTH_CONNECTIONS("healthconnections", R.string.wp_feature_health_links, null, false),
    HEALTH_CONNECT_ONBOARDING("healthconnectonboarding", R.string.wp_feature_health_links,
            "epic.mychart.android.library.healthlinks.onboarding.HealthConnectOnboardingActivity", false),
    COMMUNITY_MANAGE("communitymanage", R.string.wp_community_link_my_accounts_title,
            "epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity", false),
    COMMUNITY_MANAGE_LINKED("communitylinked", R.string.wp_community_link_my_accounts_title,
            "epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity", false),
    CARE_TEAM("careteam", R.string.wp_feature_care_team,
            "epic.mychart.android.library.springboard.CareTeamFragment", true, "PROVIDERWIDGETLIST"),
    /**
     * A person holding any one of the three account-inquiry points may open billing. Its web page
     * is handled by BillingWebViewFragmentManager.
     */
    BILLING_ACCOUNTS_LIST("billing", R.string.wp_feature_billing, null, true,
            "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    PAPERLESS_STATEMENTS("paperlessbilling", R.string.wp_feature_paperless_billing,
            "epic.mychart.android.library.billing.PaperlessSignupActivity", false,
            "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    PATIENT_ESTIMATES("patientestimates", R.string.wp_feature_patient_estimates, null, true, "PATIENTESTIMATES"),
    PREMIUM_BILLING("premiumbilling", R.string.wp_feature_premium_billing,
            "epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity", true),
    BILLING_DOCUMENT("billingdocument", R.string.wp_feature_billing,
            "epic.mychart.android.library.billing.BillingDocumentLauncherActivity", false,
            "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    /**
     * A feature with no security points always passes the security test; only the server test and
     * the UNSUPPORTED check can disable it.
     */
    EXTERNAL_PAYMENT_WINDOW("externalpayment", R.string.wp_feature_billing, null, false),
    INSURANCE_LEGACY("insurance", R.string.wp_feature_insurance,
            "epic.mychart.android.library.insurance.InsuranceActivity", true),
    MY_DOCUMENTS("mydocuments", R.string.wp_feature_my_documents,
            "epic.mychart.android.library.documentcenter.WebDocumentCenterActivity", true),
    DOCUMENT_HUB("documenthub", R.string.wp_feature_my_documents, null, false),
    FAMILY_ACCESS("familyaccess", R.string.wp_feature_family_access,
            "epic.mychart.android.library.familyaccess.WebFamilyAccessActivity", true, "PROXYACCESS"),
    PROXY_CONFIRMATION("proxyconfirmation", R.string.wp_proxy_confirmation_title,
            "epic.mychart.android.library.familyaccess.WebProxyConfirmationActivity", false),
    CONTACT_VERIFICATION("contactverification", R.string.wp_feature_contact_verification, null, false),
    EMAIL_VERIFICATION("emailverification", R.string.wp_feature_email_verification, null, false),
    MOBILE_VERIFICATION("mobileverification", R.string.wp_feature_mobile_verification, null, false),
    /**
     * This is the only constant tied to a server service (getServerFeature). Its web path comes
     * from the link's feature.
     */
    GENERIC_MO_JUMP("genericmojump", R.string.wp_feature_generic_web, null, false),
    OPEN_URL("openurl", R.string.wp_feature_generic_web, null, false),
    FDI("fdiredirect", R.string.wp_feature_generic_web, "epic.mychart.android.library.general.FDILauncherActivity", false),
    COVID_STATUS("covidstatus", R.string.wp_custom_string_covid_activity_title, null, false),
    /**
     * The to-do family, COVID_STATUS, MYCHART_NOW_HOME and SHORTCUT_PERSONALIZATION have no screen
     * class and are built by createComponentFragment.
     */
    TO_DO("todo", R.string.wp_todo_title, null, false),
    MYCHART_NOW_HOME("mychartnowhome", R.string.wp_feature_mychart_now, null, false),
    TO_DO_CHANGES("todochanges", R.string.wp_todo_changes_title, null, false),
    TO_DO_CHANGE_DETAILS("todochangedetails", R.string.wp_todo_title, null, false),
    TO_DO_LINK_TASK("linktask", R.string.wp_todo_title, null, false),
    TO_DO_MANAGE_REMINDERS("todomanagereminders", R.string.wp_todo_bottomsheet_manage_reminders, null, false),
    TO_DO_PROGRESS("todoprogress", R.string.wp_todo_progress_title, null, false),
    SHORTCUT_PERSONALIZATION("shortcutpersonalization", R.string.wp_shortcut_personalization_title_self, null, false),
    LANGUAGE_PICKER("languagepicker", R.string.wp_account_settings_communication_language_picker_title, null, false),
    APP_PREFERENCES("apppreferences", R.string.wp_core_bar_menu_app_preferences,
            "epic.mychart.android.library.preferences.MyChartPreferencesActivity", false),
    BUTTON_SANDBOX("button_sandbox", R.string.wp_feature_button_sandbox,
            "com.brivitra.patientengagement.core.ui.buttons.ButtonSandboxFragment", false),
    SVG_THEME_LIBRARY("svg_theme_library", R.string.wp_feature_svg_theme_library,
            "epic.mychart.android.library.general.SVGLibraryViewerActivity", false),
    LOGOUT("logout", R.string.wp_feature_logout, "epic.mychart.android.library.general.LogoutActivity", false),
    /**
     * isEnabledFor, isFeatureEnabled and getFeatureSet exclude this constant by identity rather
     * than through its (empty) security points.
     */
    UNSUPPORTED("unsupported", R.string.wp_feature_generic_web, null, false);

    private final String descriptor;
    private final int nameResId;
    /**
     * This is a fully qualified class name resolved by getScreenClass. A name that doesn't load
     * behaves exactly like null.
     */
    @Nullable private final String screenClassName;
    /**
     * Picks the constants getAllTypesInOrder returns, in declaration order.
     */
    private final boolean onSpringboard;
    /**
     * Built with Arrays.asList over the varargs array, so it is fixed-size. It is empty when no
     * points are given, which means no security requirement.
     */
    private final List<String> securityPoints;
    /** A custom title the organization gave the feature (CustomFeature), shown instead of the default. */
    @Nullable private String customName;

    BaseFeatureType(String descriptor, int nameResId, @Nullable String screenClassName, boolean onSpringboard,
                    String... securityPoints) {
        this.descriptor = descriptor;
        this.nameResId = nameResId;
        this.screenClassName = screenClassName;
        this.onSpringboard = onSpringboard;
        this.securityPoints = Arrays.asList(securityPoints);
    }

    //region Names

    /** @return the feature's name: the organization's custom title if it gave one, else the default. */
    public String getName(Context context) {
        // Once setName(null) is called, the default resource string is used again.
        return customName != null ? customName : context.getString(nameResId);
    }

    /**
     * The value lives on the enum constant itself, so every screen that reads this feature's name
     * in the process sees it until it is reset.
     */
    public void setName(@Nullable String name) {
        customName = name;
    }

    /** @return the feature's identifier, as custom features and the platform name it. */
    public String getActivityDescriptor() {
        return descriptor;
    }

    public Drawable getIcon(Context context) {
        // Every feature returns the same generic icon.
        return ContextCompat.getDrawable(context, R.drawable.wp_feature_icon);
    }

    /** @return the badge count given for this feature, 0 if none. */
    public int makeBadgeNum(@Nullable Map<?, Integer> badgeInfo) {
        // A null map means no badges, so the count is 0.
        if (badgeInfo == null) {
            return 0;
        }
        // The enum constant is tried as a key first, then the identifier. For example, with
        // {"messages"→3}, MESSAGES_LIST finds nothing under itself, then 3 under "messages", and
        // returns 3.
        Integer count = badgeInfo.get(this);
        if (count == null) {
            count = badgeInfo.get(descriptor);
        }
        return count == null ? 0 : count;
    }
    //endregion

    //region Access

    public Collection<String> getSecurityPointStrings() {
        // Returns the field's own fixed-size list, not a copy.
        return securityPoints;
    }

    /** @return whether the current person holds one of the feature's security points (or it needs none). */
    public boolean isSecurityEnabled() {
        return isSecurityEnabledFor(WPUser.getCurrentPatient());
    }

    private boolean isSecurityEnabledFor(@Nullable IWPPatient patient) {
        // No points means anyone may open the feature, including when patient is null.
        if (securityPoints.isEmpty()) {
            return true;
        }
        // Points are checked in declaration order, and the first one held returns true. The person
        // (patient) is passed through to WPUser for each check.
        for (String securityPoint : securityPoints) {
            if (WPUser.hasSecurityPointForPerson(securityPoint, patient)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the organization's server offers the service the feature needs. */
    public boolean isServerSupported() {
        IFeatureBit featureBit = getServerFeature();
        // A feature with no server service is always supported. Otherwise the server must list the
        // feature bit.
        return featureBit == null || WPUser.isFeatureAvailable(featureBit);
    }

    @Nullable
    private IFeatureBit getServerFeature() {
        // GENERIC_MO_JUMP is the only constant that needs a server service.
        return this == GENERIC_MO_JUMP ? EpicServicesAvailable2019.GENERIC_MO_JUMP : null;
    }

    /** @return whether the patient may open the feature on this server. */
    boolean isEnabledFor(@Nullable IWPPatient patient) {
        // This has the same rule as isFeatureEnabled but for a given patient; isFeatureEnabled
        // uses WPUser's current patient.
        return this != UNSUPPORTED && isSecurityEnabledFor(patient) && isServerSupported();
    }

    /** @return whether the current person may open the feature on this server. */
    public boolean isFeatureEnabled() {
        return this != UNSUPPORTED && isSecurityEnabled() && isServerSupported();
    }
    //endregion

    //region Screens

    @Nullable
    private Class<?> getScreenClass() {
        // Resolution happens on each call, so the screen classes aren't loaded along with the
        // enum.
        if (screenClassName == null) {
            return null;
        }
        try {
            return Class.forName(screenClassName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** @return the activity that opens the feature (null if a fragment or web page shows it). */
    @Nullable
    public Class<?> getActivityClass() {
        Class<?> screen = getScreenClass();
        // A class that loads but isn't an Activity, such as a fragment, gives null here.
        return screen != null && Activity.class.isAssignableFrom(screen) ? screen : null;
    }

    /** @return true if the feature is shown in ComponentActivity (a fragment or web page), not its own activity. */
    public boolean isComponentFeature(@Nullable String deepLinkUrl) {
        // The result is true for fragments, component-built screens, web pages and unresolvable
        // names; only a loaded Activity class gives false.
        return getActivityClass() == null;
    }

    /**
     * Adds what the feature's activity needs beyond the link's parameters: the screening page's parameters, the
     * inbox's question, the message's type, the linked accounts tab (as the community update intent opens it).
     */
    public void modifyIntent(Intent intent, Context context) {
        // The screening page takes the link's parameters (type, template) as its extra parameters.
        if (this == SCREENING && intent.hasExtra("queryparameters")) {
            intent.putParcelableArrayListExtra("ExtraParameters", intent.getParcelableArrayListExtra("queryparameters"));
        } else if (this == ASK_QUESTION) {
            MessagesActivity.addAskQuestionExtra(intent);
        } else if (this == GET_CUSTOMER_SERVICE || this == GET_BILLING_CUSTOMER_SERVICE) {
            // The message type is sent as the enum's string form. COMMUNITY_MANAGE shares its
            // activity with COMMUNITY_MANAGE_LINKED but never gets the linkOrg flag below.
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
        } else if (this == COMMUNITY_MANAGE_LINKED) {
            intent.putExtra("linkOrg", true);
        }
    }

    public Intent getComponentIntent(Context context, @Nullable PatientContext patientContext) {
        // This is the no-link form; parameter-driven cases such as ECHECKIN then take their web or
        // default paths.
        return getComponentIntent(context, patientContext, null);
    }

    /**
     * @return the intent that shows the feature's fragment, or its web page (with the link's parameters) for the patient, in
     * ComponentActivity; null when no one is signed in
     */
    @Nullable
    public Intent getComponentIntent(Context context, @Nullable PatientContext patientContext, @Nullable DeepLink deepLink) {
        Class<?> screen = getScreenClass();
        // A fragment screen class wins over every case below, and it ignores both patientContext
        // and the link. The fragment needs a no-argument constructor.
        if (screen != null && Fragment.class.isAssignableFrom(screen)) {
            try {
                return ComponentActivity.makeIntent(context, (Fragment) screen.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        // eCheck-in is handled specially only with a link. Each flag is true only when its
        // parameter is exactly "1". For example, isEVisit=1 with no isInpatient gives (true,
        // false). Without a link, eCheck-in opens its web page.
        if (this == ECHECKIN && deepLink != null) {
            Map<String, String> query = deepLink.buildParams();
            return AppointmentWebViewFragmentManager.createEcheckinIntent(context, DeepLinkResolver.DeepLinkHelper.paramsFor(deepLink),
                    "1".equals(query.get("isEVisit")), "1".equals(query.get("isInpatient")), null);
        }
        // Arrival check-in opens for the link's appointment (csn), as its arrival notice or card opens it.
        if (this == APPOINTMENT_ARRIVAL_CHECKIN && deepLink != null) {
            String csn = deepLink.buildParams().get("csn");
            MonitoredForArrivalAppointment monitored = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
            // The monitored appointment is passed only when its csn equals the link's. A missing
            // csn, or a different appointment, passes null.
            return AppointmentLocationManager.createArrivalIntent(context, csn,
                    monitored != null && csn != null && csn.equals(monitored.getCsn()) ? monitored : null,
                    WPUser.getCurrentPatient(), false, true);
        }
        if (this == TEST_RESULT_DETAIL) {
            // The link's order opens as a result tapped in the results list opens (its detail component's intent).
            ITestResultDetailComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
            // A missing component API or patientContext gives null. Without a link, the order id
            // is null.
            return api == null || patientContext == null ? null : api.createTestResultDetailIntent(patientContext, null, context,
                    deepLink == null ? null : deepLink.buildParams().get("orderid"), null, null, null, null, false);
        }
        // These features need no signed-in user check here, because createComponentFragment
        // handles its own requirements. A null fragment gives a null intent.
        if (this == COVID_STATUS || this == MYCHART_NOW_HOME || this == SHORTCUT_PERSONALIZATION || this == TO_DO
                || this == TO_DO_CHANGES || this == TO_DO_CHANGE_DETAILS || this == TO_DO_LINK_TASK || this == TO_DO_MANAGE_REMINDERS
                || this == TO_DO_PROGRESS) {
            Fragment fragment = createComponentFragment(context, patientContext, deepLink);
            return fragment == null ? null : ComponentActivity.makeIntent(context, fragment);
        }
        // Every path below this point needs a signed-in user.
        UserContext userContext = ContextProvider.get().getUserContext();
        if (userContext == null) {
            return null;
        }
        if (this == APPOINTMENT_ARRIVAL_SETUP) {
            return AppointmentArrivalSetupActivity.createIntent(context, userContext);
        }
        if (this == LANGUAGE_PICKER) {
            return ComponentActivity.makeIntent(context, LanguagePickerFragment.newInstance(userContext));
        }
        // On-demand telehealth is the scheduling page in its telehealth type, for the link's reason for visit.
        if (this == ON_DEMAND_TELEHEALTH) {
            // Without a link, the parameter list is null. With one, the link's parameters are
            // copied into a new list.
            return SchedulingWebViewFragmentManager.createIntent(context, SchedulingWebViewFragmentManager.SchedulingType.OnDemandTelehealth,
                    deepLink == null ? null : new ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter>(
                            DeepLinkResolver.DeepLinkHelper.paramsFor(deepLink)), null);
        }
        // A generic web jump shows the page its link names (the link's feature, '/' written as ' ').
        String webPath = this == GENERIC_MO_JUMP && deepLink != null ? deepLink.getFeature().replace(' ', '/') : getWebPath();
        // Without a link, no parameters are sent. With one, they are copied from the link as for
        // on-demand telehealth.
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, webPath,
                deepLink == null ? null : new ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter>(
                        DeepLinkResolver.DeepLinkHelper.paramsFor(deepLink)));
        // The billing pages' links (statements, paperless sign-up) are handled by the billing manager; the
        // scheduling pages' end (and closing) by the scheduling manager, which refreshes the appointment list;
        // the e-visit and On My Way pages by their own managers.
        MyChartWebViewFragmentManager manager = this == BILLING_ACCOUNTS_LIST ? new BillingWebViewFragmentManager()
                : this == EVISIT ? new EVisitWebFragmentManager() : this == ONMYWAY ? new OnMyWayFragmentManager()
                : this == WEB_SCHEDULE_APPOINTMENT ? new SchedulingWebViewFragmentManager(SchedulingWebViewFragmentManager.SchedulingType.Scheduling)
                : this == RESCHEDULING ? new SchedulingWebViewFragmentManager(SchedulingWebViewFragmentManager.SchedulingType.Reschedule)
                : this == SCHEDULING_TICKETS || this == APPOINTMENT_TICKET_SCHEDULING
                ? new SchedulingWebViewFragmentManager(SchedulingWebViewFragmentManager.SchedulingType.TicketScheduling) : null;
        // The title comes from getName, so an organization's custom name replaces the default here
        // too. The page has a close button.
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstanceWithOptions(args, manager, getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
        return ComponentActivity.makeIntent(context, fragment);
    }

    /** @return the portal SDK component's screen for the feature, null when it can't show it to the patient. */
    @Nullable
    private Fragment createComponentFragment(Context context, @Nullable PatientContext patientContext, @Nullable DeepLink deepLink) {
        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultProvider();
        if (this == COVID_STATUS) {
            IInfectionControlComponentAPI api = provider.getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            // patientContext is passed on even when it is null; only a missing component gives
            // null.
            return api == null ? null : api.createInfectionControlFragment(patientContext, null);
        }
        if (this == MYCHART_NOW_HOME) {
            IMyChartNowComponentAPI api = provider.getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            return api == null ? null : api.createActivitiesFragment(patientContext);
        }
        // The home page component shows the shortcut personalization page for the signed-in user.
        if (this == SHORTCUT_PERSONALIZATION) {
            IHomePageComponentAPI api = provider.getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            UserContext userContext = ContextProvider.get().getUserContext();
            // The personalization screen needs both the home-page component and a signed-in user.
            return api == null || userContext == null ? null : api.createWebViewFragment(userContext, patientContext, context);
        }
        // Only the to-do constants reach this point, because getComponentIntent calls it only for
        // the listed set and the other three return above.
        IToDoComponentAPI api = provider.getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        // Every to-do screen needs a patient context.
        if (api == null || patientContext == null) {
            return null;
        }
        // The change and the linked task are named by the link's parameters, as the web pages take them.
        Map<String, String> query = deepLink == null ? new HashMap<String, String>() : deepLink.buildParams();
        // TO_DO falls to default and gets the to-do screen with the flag false; TO_DO_CHANGES gets
        // the same screen with the flag true.
        switch (this) {
            case TO_DO_CHANGES:
                return api.createToDoFragment(patientContext, context, true);
            case TO_DO_CHANGE_DETAILS:
                return api.createToDoWebFragment(patientContext, context, query.get("changeId"), query.get("changeDAT"));
            case TO_DO_LINK_TASK:
                return api.createToDoDetailWebFragment(patientContext, context, query.get("ltkID"), query.get("ltkInstant"), 0);
            case TO_DO_MANAGE_REMINDERS:
                return api.createToDoHistoryFragment(patientContext, context);
            case TO_DO_PROGRESS:
                return api.createToDoListFragment(patientContext, context);
            default:
                return api.createToDoFragment(patientContext, context, false);
        }
    }

    /** @return the web page of the feature: its deep-link feature string, else its identifier. */
    private String getWebPath() {
        // Identifiers are checked in their declaration order, so the first one mapped to this
        // feature with a non-null feature string decides the path.
        for (MyChartActivityIdentifiers identifier : MyChartActivityIdentifiers.values()) {
            if (identifier.getBaseFeature() == this && identifier.getFeatureString() != null) {
                return identifier.getFeatureString();
            }
        }
        // With no such identifier, the path is the identifier itself, for example "personalize".
        return descriptor;
    }

    /** Adds the feature to the springboard when it is among the features enabled for the patient. */
    void addToSpringboard(String name, List<PatientSpringboardItem> primaryFeatures,
                          @Nullable Map<?, Integer> badgeInfo, Set<BaseFeatureType> enabledFeatures) {
        // The caller supplies the title, so it may differ from getName. A feature missing from
        // enabledFeatures is skipped silently.
        if (enabledFeatures.contains(this)) {
            primaryFeatures.add(new SpringboardFeatureItem(name, this, badgeInfo));
        }
    }
    //endregion

    //region Sets

    /** @return every feature that can be opened. */
    public static Set<BaseFeatureType> getFeatureSet() {
        // Each call returns a new, mutable EnumSet, so callers may remove from it freely.
        Set<BaseFeatureType> features = EnumSet.allOf(BaseFeatureType.class);
        features.remove(UNSUPPORTED);
        return features;
    }

    /** @return the features of the set that the patient may open on this server. */
    public static Set<BaseFeatureType> filterEnabledFeatures(@Nullable IWPPatient patient, Set<BaseFeatureType> features) {
        // Its iteration order is declaration order, whatever the input set's order.
        Set<BaseFeatureType> enabled = EnumSet.noneOf(BaseFeatureType.class);
        for (BaseFeatureType feature : features) {
            // This applies the security and server tests of isEnabledFor. Whether UNSUPPORTED is
            // left out depends on the input set, for example getFeatureSet's.
            if (feature.isSecurityEnabledFor(patient) && feature.isServerSupported()) {
                enabled.add(feature);
            }
        }
        return enabled;
    }

    /** @return the springboard's standard features in their order. */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        List<BaseFeatureType> types = new ArrayList<>();
        // The springboard order is declaration order, so moving a constant with onSpringboard true
        // moves its springboard position.
        for (BaseFeatureType type : values()) {
            if (type.onSpringboard) {
                types.add(type);
            }
        }
        return types;
    }

    /** @return true if the filter names the feature, which then stays off the springboard. */
    public static boolean isFeatureFiltered(BaseFeatureType type, @Nullable Collection<BaseFeatureType> filter) {
        // A null filter hides nothing.
        return filter != null && filter.contains(type);
    }

    /** @return every feature by its identifier in lower case, as custom features name their base type. */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> map = new HashMap<>();
        for (BaseFeatureType type : values()) {
            // Locale.US keeps lower-casing independent of the device language, for example under
            // Turkish rules for "I". A later constant with the same identifier would replace an
            // earlier one.
            map.put(type.descriptor.toLowerCase(Locale.US), type);
        }
        return map;
    }

    /** Keeps the web manager settings of the fragment arguments being replaced; the new bundle's own win. */
    public static void mergeExistingWebManagerArgsIntoNewBundle(@NonNull Bundle existing, @NonNull Bundle newBundle) {
        String key = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
        Bundle existingArgs = existing.getBundle(key);
        // With no manager settings in the old arguments, the new bundle is left untouched.
        if (existingArgs == null) {
            return;
        }
        // A copy of the old settings is overlaid with the new ones, so on shared keys the new
        // values win. For example, old {a:1, b:2} and new {b:3} give {a:1, b:3}. New arguments
        // without settings simply receive a copy of the old ones.
        Bundle merged = new Bundle(existingArgs);
        Bundle newArgs = newBundle.getBundle(key);
        if (newArgs != null) {
            merged.putAll(newArgs);
        }
        newBundle.putBundle(key, merged);
    }
    //endregion
}
