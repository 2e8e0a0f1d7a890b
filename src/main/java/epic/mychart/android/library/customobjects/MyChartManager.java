package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.checklist.ChecklistComponentAPI;
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;
import com.brivitra.patientengagement.messaging.MessagingComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;
import com.brivitra.patientengagement.visits.VisitsComponentAPI;
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.deeplink.DeepLinkComponent;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.SystemPreferences;

/**
 * The portal library's application-wide manager: it starts the library for the host Application,
 * registers the library's and the portal SDK's component APIs, and holds the app-wide settings
 * (branding, server, debug preferences) that the library reads.
 */
public class MyChartManager {

    //region Preference keys
    public static final String sPrefKeyCustomServerUrl = "MyChartManager#CustomServerUrl";
    public static final String sPrefKeyPhoneBook = "MyChartManager#PhoneBook";
    public static final String sPrefKeyEnableSearch = "MyChartManager#EnableSearch";
    public static final String sPrefKeyAllowAllLocales = "MyChartManager#AllowAllLocales";
    public static final String sPrefKeyHealthConnect = "MyChartManager#HealthConnect";
    public static final String sPrefKeyHealthDataSyncingLogs = "MyChartManager#HealthDataSyncingLogs";
    public static final String sPrefKeyEnableWebViewCacheKey = "MyChartManager#EnableWebViewCache";
    public static final String sPrefKeyAppReviewMode = "MyChartManager#AppReviewMode";
    private static final String sPrefKeyCustomServerEnabled = "MyChartManager#CustomServerEnabled";
    private static final String sPrefKeyScreenshotEnabled = "MyChartManager#ScreenshotEnabled";
    private static final String sPrefKeySiteWideThemeOverridesEnabled = "MyChartManager#SiteWideThemeOverridesEnabled";
    private static final String sPrefKeySiteWideThemeOverrides = "MyChartManager#SiteWideThemeOverrides";
    //endregion

    private static final String ACTION_APP_REVIEW_MODE_CHANGED =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_APP_REVIEW_MODE_CHANGED";
    private static final String ACTION_INTERNAL_PHONEBOOK_CHANGED =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED";

    /** The one manager, set by initialize (or WPAPIApplication.initializeApplication). */
    protected static MyChartManager sMyChartManager;

    public static Application application;
    public static Context applicationContext;

    private static String serverUrl;
    private static String redirectToHomeUrl;
    @Nullable
    private static WebServer organization;
    private static boolean logoutOnResume;

    protected MyChartManager() {
    }

    //region Start

    /**
     * Starts the library for the host Application. Call once, from Application.onCreate.
     *
     * @throws Exception if the library is already started
     */
    public static void initialize(Application application) throws Exception {
        if (sMyChartManager != null) {
            throw new Exception("The application is already initialized");
        }
        sMyChartManager = new MyChartManager();
        sMyChartManager.init(application);
    }

    /**
     * Keeps the Application, creates the web session manager and registers every component API
     * the library and the portal SDK provide, so the SDK's components find each other through
     * ComponentAPIProvider.
     */
    public void init(Application application) throws Exception {
        MyChartManager.application = application;
        MyChartManager.applicationContext = application.getApplicationContext();
        SystemPreferences.initialize(applicationContext);
        WebSessionManager.Companion.createSessionManager();

        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultProvider();
        // The library's own API serves every key whose interface it implements.
        MyChartRefComponentAPI myChartRef = new MyChartRefComponentAPI();
        register(provider, ComponentAPIKey.Application, myChartRef);
        register(provider, ComponentAPIKey.MyChartRef, myChartRef);
        register(provider, ComponentAPIKey.Billing, myChartRef);
        register(provider, ComponentAPIKey.HappyTogether, myChartRef);
        register(provider, ComponentAPIKey.HappyTogetherOrgPopup, myChartRef);
        register(provider, ComponentAPIKey.MedicationsBridging, myChartRef);
        register(provider, ComponentAPIKey.QuestionnairesBridging, myChartRef);
        register(provider, ComponentAPIKey.TestResultDetail, myChartRef);
        register(provider, ComponentAPIKey.DeepLinkManager, new DeepLinkComponent());

        // The portal SDK's components.
        register(provider, ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
        register(provider, ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
        register(provider, ComponentAPIKey.HomePage, new HomePageComponentAPI());
        register(provider, ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
        register(provider, ComponentAPIKey.Visits, new VisitsComponentAPI());
        register(provider, ComponentAPIKey.TestResults, new TestResultsComponentAPI());
        register(provider, ComponentAPIKey.ToDo, new ToDoComponentAPI());
        register(provider, ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI());
        register(provider, ComponentAPIKey.ContinuingCare, new ContinuingCareComponentAPI());
        register(provider, ComponentAPIKey.Checklist, new ChecklistComponentAPI());
        register(provider, ComponentAPIKey.WorkflowStep, new WorkflowStepComponentAPI());
        register(provider, ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
        register(provider, ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
        register(provider, ComponentAPIKey.Messages, new MessagingComponentAPI());
        register(provider, ComponentAPIKey.Education, new EducationComponentAPI());
        register(provider, ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());

        // The idle timer opens the host's idle timeout screen when the session times out.
        IdleTimeoutManager.init(applicationContext);
        IdleTimeoutManager.setIdleTimeoutListener(new IWPOnIdleTimeoutListener() {
            @Override
            public void onIdleTimeout() {
                Class<? extends Activity> screen = getIdleTimeoutActivityClass();
                if (screen != null) {
                    applicationContext.startActivity(new Intent(applicationContext, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public void onIdleTimeoutComplete() {
            }
        });
    }

    private static void register(ComponentAPIProvider provider, ComponentAPIKey key, IComponentAPI api) throws Exception {
        provider.registerComponentAPI(key, api);
    }

    /**
     * @return the started manager
     * @throws Exception if the library has not been started
     */
    public static MyChartManager getMyChartManager() throws Exception {
        if (sMyChartManager == null) {
            throw new Exception("The application is not initialized");
        }
        return sMyChartManager;
    }
    //endregion

    //region Branding

    /**
     * @return true once started: this app is built for one organization and signs in to it alone
     * (WPAPIAuthentication logs in through the branded server; a blank organization ID there
     * stands for "self-submitted").
     */
    public static boolean isBrandedApp() {
        return applicationContext != null;
    }

    /** @return true when the organization submits the app itself: a branded app. */
    public static boolean isSelfSubmittedApp() {
        return isBrandedApp();
    }

    /** @return true for the general app that serves every organization. */
    public static boolean isEpicSubmittedApp() {
        return !isBrandedApp();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** @return the id this app is known by on the organization's server (its package). */
    public static String getAppId() {
        return applicationContext == null ? "" : applicationContext.getPackageName();
    }

    public static String getApplicationKey() {
        return getAppId();
    }

    public static String getPrivacyPolicyURL() {
        return applicationContext == null ? "" : applicationContext.getString(R.string.Branding_Privacy_Policy_URL);
    }

    public static String getUniversalLinkDomain() {
        return applicationContext == null ? "" : applicationContext.getString(R.string.Branding_Universal_Link_Domain);
    }

    public static String getExternalUniversalLinkDomain() {
        return applicationContext == null ? "" : applicationContext.getString(R.string.Branding_External_Universal_Link_Domain);
    }

    public static boolean shouldEnableLogoutButton() {
        return applicationContext != null && applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    /** @return true when a branded app shows its own header instead of the library's toolbar logo. */
    public static boolean shouldHideToolBar() {
        return false;
    }
    //endregion

    //region Server and session

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** @return the address of the organization's server the web services go to. */
    public static String getUrlForWebServices() {
        return serverUrl;
    }

    public static void setRedirectToHomeUrl(String url) {
        redirectToHomeUrl = url;
    }

    public static void setOrganization(@Nullable WebServer webServer) {
        organization = webServer;
    }

    /** Asks the library to sign the user out the next time the app comes back. */
    public static void logoutOnResume() {
        logoutOnResume = true;
    }
    //endregion

    //region Screens

    /** @return the intent that starts this app the way the launcher does. */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static Intent getMainActivityIntentInternal(Context context) {
        return getMainActivityIntentInternal(context, null);
    }

    /**
     * @param link a deep link to open once the home screen is up, or null
     */
    public static Intent getMainActivityIntentInternal(Context context, @Nullable IDeepLink link) {
        if (link != null) {
            DeepLinkManager.pendingDeepLink = DeepLink.fromDeepLink(link);
        }
        IPEPerson person = WPUser.getCurrentPerson();
        return sMyChartManager != null ? sMyChartManager.getMainActivityIntent(context, false, person)
                : new Intent(context, MainActivity.class);
    }

    protected Intent getMainActivityIntent(Context mainActivityContext, boolean fromSurvey, IPEPerson person) {
        return new Intent(mainActivityContext, MainActivity.class);
    }

    /** @return the screen shown when the session times out, or null for the library's own handling. */
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        return null;
    }

    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        return null;
    }
    //endregion

    //region Debug and review settings

    public static boolean isAppReviewModeEnabled() {
        return SystemPreferences.getDefaultBoolean(sPrefKeyAppReviewMode);
    }

    public static void broadcastAppReviewModeChanged(Context context) {
        BroadcastManager.sendBroadcastAction(context, ACTION_APP_REVIEW_MODE_CHANGED);
    }

    public void broadcastInternalPhonebookChanged(Context context) {
        BroadcastManager.sendBroadcastAction(context, ACTION_INTERNAL_PHONEBOOK_CHANGED);
    }

    /** Tells the login screens that the custom server was switched on (a web server) or off. */
    public void broadcastCustomServerStatusChanged(Context context, boolean isWebServer) {
        Intent intent = new Intent(
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", isWebServer);
        BroadcastManager.sendBroadcast(context, intent);
    }

    /** @return the custom server address stored in the settings, or "" */
    public String getCustomServerUrlValue() {
        String value = SystemPreferences.getDefaultString(sPrefKeyCustomServerUrl);
        return value == null ? "" : value;
    }

    public void setCustomServerUrlValue(String value) {
        SystemPreferences.putDefaultString(sPrefKeyCustomServerUrl, value);
    }

    public boolean isCustomServerEnabled() {
        return SystemPreferences.getDefaultBoolean(sPrefKeyCustomServerEnabled);
    }

    public void setCustomServerEnabled(Context context, boolean enabled) {
        SystemPreferences.putDefaultBoolean(sPrefKeyCustomServerEnabled, enabled);
    }

    public boolean isScreenshotEnabledInternal() {
        return SystemPreferences.getBoolean(sPrefKeyScreenshotEnabled, true);
    }

    /** Allows or blocks screenshots of the given (top-level) activity and remembers the choice. */
    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        SystemPreferences.putBoolean(sPrefKeyScreenshotEnabled, enabled);
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean isSiteWideThemeOverridesEnabled() {
        return SystemPreferences.getDefaultBoolean(sPrefKeySiteWideThemeOverridesEnabled);
    }

    public static void setSiteWideThemeOverridesEnabled(boolean enabled) {
        SystemPreferences.putDefaultBoolean(sPrefKeySiteWideThemeOverridesEnabled, enabled);
    }

    public static String getSiteWideThemeOverrides() {
        return SystemPreferences.getDefaultString(sPrefKeySiteWideThemeOverrides);
    }

    public static void setSiteWideThemeOverrides(String overrides) {
        SystemPreferences.putDefaultString(sPrefKeySiteWideThemeOverrides, overrides);
    }
    //endregion
}
