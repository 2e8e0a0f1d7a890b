/*
 * Gives the host app one implementation of about a dozen component-facing interfaces, so shared
 * components reach MyChart session, device and branding state through a single object. Most
 * methods forward to static stores and managers such as ThisDeviceStore, SystemPreferences,
 * MyChartManager, WPUser, WebServer.instance and LocaleUtil. The class keeps no fields of its own,
 * so each result follows whatever session and device state those hold at the time of the call.
 * Access checks return a ComponentAccessResult, and many intent, fragment and bundle builders run
 * the matching check first and return null unless access is allowed. Web-view screens are built by
 * createWebArgs and then either createWebViewBundle or a MyChartWebViewFragment factory. Several
 * calls need MyChartManager's application to be set, and the onboarding queries can write the
 * prompt flags they read.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ApplicationType;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.homepage.header.ObjectUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.BiometricLauncher;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowView;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.billing.BillingWebViewFragmentManager;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.general.theme.BrandedColorsMap;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.general.theme.BrandedThemeLoader;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler;
import epic.mychart.android.library.healthlinks.HealthConnectUtils;
import epic.mychart.android.library.healthsummary.HealthIssuesFragment;
import epic.mychart.android.library.locales.LanguagePickerFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.medications.MedicationListFragment;
import epic.mychart.android.library.medications.MedicationsWebManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.PreLoginManager;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.ProviderDetailView;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import kotlin.Unit;

/**
 * MyChart Component API
 */
public class MyChartRefComponentAPI
        implements IMyChartRefComponentAPI, IQuestionnairesBridgingComponentAPI, IAppointmentComponentAPI, IHealthSummaryBridgingComponentAPI, ITestResultDetailComponentAPI, IMedicationsBridgingComponentAPI, IH2GManageMyAccountComponentAPI, IApplicationComponentAPI, IH2GOrgPopupComponentAPI, INativeMessagesComponentAPI, IBillingComponentAPI, IAuthenticationComponentHostingApplication {

  //////////////////////////////////////////////////////////////
  ////// Helper methods
  //////////////////////////////////////////////////////////////

  private Bundle createWebViewBundle(String title, MyChartWebArgs args, BaseFeatureType featureType) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args);
    bundle.putString("MyChartWebViewFragment.KEY_TITLE", title);
    MyChartWebViewFragmentManager manager;
    // Billing account lists get the billing manager. Every other feature type, including
    // PATIENT_ESTIMATES from buildBillingArgs, gets the base manager.
    if (featureType == BaseFeatureType.BILLING_ACCOUNTS_LIST) {
      manager = new BillingWebViewFragmentManager();
    } else {
      manager = new MyChartWebViewFragmentManager();
    }
    // The manager is stored as its class together with its own toBundle() arguments, not as the
    // object itself.
    bundle.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", manager.getClass());
    bundle.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", manager.toBundle());
    // Every bundle built here shows a close button and asks for alerts and the home feed to be
    // refreshed.
    bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
    bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
    return bundle;
  }

  /**
   * Builds the web view arguments for the given path, or {@code null} if no user is logged in.
   */
  private MyChartWebArgs createWebArgs(String path, PatientContext patientContext, List list) {
    // The user context is resolved from the current server and user. With no logged-in user or no
    // current server the method returns null, and every caller in turn returns null.
    UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.getCurrentUser());
    if (userContext != null) {
      WebServer server = WebServer.instance;
      if (server != null) {
        // Without the HOME_PAGE feature, a non-patient (proxy) user gets args with no patient
        // context, whatever was passed in. Otherwise a passed context is used, and a null one
        // falls back to the active patient's context.
        if (!server.isFeatureAvailable(SupportedFeature.HOME_PAGE) && !WPUser.getCurrentUserOrNew().isPatient()) {
          return new MyChartWebArgs(userContext, null, path, list);
        }
        return patientContext != null
                ? new MyChartWebArgs(userContext, patientContext, path, list)
                : new MyChartWebArgs(userContext, WPUser.getActivePatientContext(), path, list);
      }
    }
    return null;
  }

  /**
   * Ends an enrollment attempt in failure; requestBiometricEnrollment passes this as one of
   * BiometricLauncher's outcomes. It returns null where the Kotlin lambda expects Unit.
   */
  private static Unit completeBiometricEnable(IOnboardingComponentAPI.IOnEnableBiometricsListener callback) {
    callback.onFailed();
    return null;
  }

  /**
   * Like completeBiometricEnable, but for the outcome that carries a WebServiceResult. The error
   * is not forwarded, so the listener only learns that enrollment failed.
   */
  private static Unit completeBiometricEnableWithError(IOnboardingComponentAPI.IOnEnableBiometricsListener callback, WebServiceResult error) {
    callback.onFailed();
    return null;
  }

  private void launchPasswordRecovery(Context context, WebServer server, IPETheme theme) {
    context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server,
            AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, theme));
  }

  /**
   * Switches with no fallback id; the rules are those of switchToPersonWithFallback.
   */
  public static boolean switchToPerson(Context context, String accountId) {
    return switchToPersonWithFallback(context, accountId, null);
  }

  /**
   * Switches to the given person. An account ID of "-1" or the logged in proxy's own account ID selects the user.
   */
  public static boolean switchToPersonWithFallback(Context context, String accountId, String fallbackAccountId) {
    WPUser user = WPUser.getCurrentUser();
    if (user == null) {
      return false;
    }
    // Example: a proxy whose account id is "A7" passing "A7" selects self. A patient user passing
    // its own id does not, and goes on to the person lookup instead.
    boolean isSelf = "-1".equals(accountId) || (user.getAccountId().equals(accountId) && !user.isPatient());
    WPUser currentUser = WPUser.getCurrentUser();
    if (currentUser == null) {
      return false;
    }
    if (isSelf) {
      // Index -1 makes the user, not one of their patients, the active person.
      currentUser.switchPatient(context, -1);
      return true;
    }
    // When nullIfBlank yields null for accountId, the fallback id is looked up instead.
    IPEPerson person = WPUser.findPersonById((String) Optional.ofNullable(StringUtils.nullIfBlank(accountId))
            .orElse(fallbackAccountId));
    // Only a person found as a WPPatient can be switched to, by its patient index. Any other
    // result, including no match, returns false without switching.
    if (person instanceof WPPatient) {
      currentUser.switchPatient(context, ((WPPatient) person).getPatientIndex());
      return true;
    }
    return false;
  }

  /**
   * Saves the biometric setting for this device. EnableBiometricsCallback turns the save's outcome
   * into onSucceeded or onFailed on the listener. Returns null in place of Unit.
   */
  private Unit requestBiometricEnable(IOnboardingComponentAPI.IOnEnableBiometricsListener callback) {
    AccountSettingsManager.saveBiometricSetting(ThisDeviceStore.getDevice(), false, new EnableBiometricsCallback(this, callback));
    return null;
  }

  private void launchUsernameRecovery(Context context, WebServer server, IPETheme theme) {
    context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server,
            AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, theme));
  }

  //////////////////////////////////////////////////////////////
  ////// Component API
  //////////////////////////////////////////////////////////////

  @Override
  public String getSiteWideThemeOverrides() {
    return MyChartManager.getSiteWideThemeOverrides();
  }

  @Override
  public void clearSessionData() {
    IdleTimeoutManager.resetTimer();
  }

  @Override
  public boolean shouldShowOnboarding(Context context) {
    // On a self-submitted app, the branded skip-EULA flag answers true without reading the stored
    // acceptance. Otherwise the stored EULA flag decides, and it is false when never saved.
    // isEULAAccepted, isTermsAccepted and isBiometricsEnabled all build on this.
    if (context.getResources().getBoolean(R.bool.Branding_New_Login_Page_Skip_EULA) && MyChartManager.isSelfSubmittedApp()) {
      return true;
    }
    return SystemPreferences.getBoolean("Preference_EULAAccepted_01", false);
  }

  /**
   * Determines the secondary login methods supported for the app.
   *
   * @param context The context.
   * @return The supported secondary login methods.
   */
  @Override
  public List getSupportedSecondaryLoginMethods(Context context) {
    // The order is fixed: PASSCODE before BIOMETRIC. The list stays empty when the account
    // settings rule out secondary login. BIOMETRIC also needs secondary login enabled and
    // biometric hardware available for this context.
    ArrayList supportedLoginMethods = new ArrayList<>();

    if (AccountSettingsManager.canUseSecondaryLogin()) {
      if (SecondaryLoginUtil.isPasscodeLoginAvailable()) {
        supportedLoginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE);
      }
      if (SecondaryLoginUtil.isSecondaryLoginEnabled() && BiometricUtils.isBiometricAvailable(context)) {
        supportedLoginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC);
      }
    }

    return supportedLoginMethods;
  }

  @Override
  public List<IMyChartRefComponentAPI.SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context) {
    // Offers the same list as getSupportedSecondaryLoginMethods with no filtering, so methods that
    // are already set up are still included.
    return getSupportedSecondaryLoginMethods(context);
  }

  /** The secondary login methods the user has turned on on this device for the current org. */
  @Override
  public List<IMyChartRefComponentAPI.SecondaryLoginMethod> getSecondaryLoginMethods(Context context) {
    // Unlike getSupportedSecondaryLoginMethods, this reads what is stored on the device (a
    // passcode, a biometric token), not what the app and server allow. The order is PASSCODE then
    // BIOMETRIC.
    List<IMyChartRefComponentAPI.SecondaryLoginMethod> methods = new ArrayList<>();
    if (ThisDeviceStore.hasPasscode()) {
      methods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE);
    }
    if (ThisDeviceStore.hasBiometricToken()) {
      methods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC);
    }
    return methods;
  }

  /** Whether organizations other than the current one are saved (favorited) in the app. */
  @Override
  public boolean hasRefOrganizations() {
    // False when the authentication component is not registered or nothing is favorited. An entry
    // counts when its org id differs from the current one, ignoring case, so a list holding only
    // the current org gives false.
    IAuthenticationComponentAPI api = ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    String currentOrgId = ThisDeviceStore.getCurrentOrgId();
    return api != null && ((List<IPEPhonebookEntry>) api.getFavoritedOrgs()).stream()
            .anyMatch(entry -> !StringUtils.equalsIgnoreCaseNullSafe(entry.getOrgId(), currentOrgId));
  }

  /**
   * Registers this device for push notifications once the user has answered the permission
   * prompt; the registration job does nothing while notifications stay disabled.
   */
  @Override
  public void onPushNotificationPermissionResult() {
    Context context = getApplication();
    RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
  }

  @Override
  public PELocale getDefaultLocale() {
    return LocaleUtil.getServerLocale();
  }

  @Override
  public boolean isOrgEnabled(String orgId) {
    // An org is enabled on this device when a login is saved for it.
    return !StringUtils.isBlank(ThisDeviceStore.getToken(orgId));
  }

  @Override
  public String getDeviceLabel(Context context) {
    // A null context yields an empty label instead of the app name.
    if (context == null) {
      return "";
    }

    return context.getString(R.string.app_name);
  }

  public boolean isAppExpired() {
    // Only branded apps with a configured expiration date can expire. The app counts as expired
    // strictly after that moment, not at it.
    if (MyChartManager.isBrandedApp() && AppExpirationUtil.hasExpirationDate()) {
      Date expirationDate = AppExpirationUtil.getExpirationDate();
      return new Date().after(expirationDate);
    }
    return false;
  }

  @Override
  public PELocale getFallbackLocale() {
    return LocaleUtil.getCommandLocale();
  }

  @Override
  public void onAppLaunched(Context context) {
    LocaleUtil.recomputeLocales(context);
  }

  @Override
  public View createWebPageView(Context context, String providerId, String name, String thumbnailUrl, String blobPhotoUrl, String oocDate, boolean directMessageEnabled, boolean isNameFormatted,
          boolean hasImageOnBlob, boolean isPcp, String pcpType, boolean isExternal, String inpatientLocationArrivalDate, String inpatientLocationDepartureDate) {
    // Wraps the given fields in a Provider, with a trailing false, and returns only the View of a
    // ProviderDetailView built with both of its flags false.
    Provider provider = new Provider(providerId, name, thumbnailUrl, blobPhotoUrl, oocDate, directMessageEnabled, isNameFormatted, hasImageOnBlob, isPcp, pcpType, isExternal, inpatientLocationArrivalDate, inpatientLocationDepartureDate, false);
    return new ProviderDetailView(context, provider, false, false).getView();
  }

  @Override
  public boolean isBiometricsEnabled(Context context) {
    // Evaluated left to right with short-circuiting. The two onboarding checks, which may write
    // their viewed flags, run only once shouldShowOnboarding is true.
    return shouldShowOnboarding(context) && hasUserViewedNotificationsOnboarding() && hasUserViewedLocationOnboarding();
  }

  @Override
  public void resetAppState() {
    IdleTimeoutManager.stopTimer();
  }

  /**
   * Creates an intent that can be used to launch the Questionnaires web view.
   *
   * @param patientContext The patient context, used to verify access.
   * @param activity       The context from which to launch.
   * @param taskId         The task ID.
   * @param taskUrl        The task URL.
   * @param taskInstant    The task instant.
   * @return The created intent.
   */
  @Override
  public Intent createQuestionnaireIntent(PatientContext patientContext, Context activity, String taskId, String taskUrl, String taskInstant) {
    // Only the presence of a patient and an organization is checked; no security point is needed
    // for questionnaires.
    ComponentAccessResult accessResult = checkPatientAccess(patientContext);
    if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
      return null;
    } else {
      return PatientAssignedQuestionnaireWebViewActivity.createIntent(activity, taskId, taskUrl, taskInstant);
    }
  }

  @Override
  public PELocale getCurrentLocale() {
    return LocaleUtil.getCurrentLocaleOverride();
  }

  @Override
  public String getAppBuildSuffix() {
    return ThisDeviceStore.getDeviceId();
  }

  @Override
  public PELocale getSupportedLocale() {
    return LocaleUtil.getCurrencyFormatterLocale();
  }

  @Override
  public boolean isDebugBuild() {
    return MyChartManager.isAppReviewModeEnabled();
  }

  @Override
  public String getApplicationName() {
    return MyChartManager.getApplicationName(getApplication());
  }

  /** The organization's server that the web services of the session go to. */
  @Override
  public String getServerBaseUrl() {
    return MyChartManager.getUrlForWebServices();
  }

  @Override
  public boolean hasActivePatient() {
    return WPUser.getCurrentPatient() != null;
  }

  @Override
  public Intent createLocationSettingsIntent(Context context) {
    return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
  }

  @Override
  public Boolean isPowerSaverModeEnabled(Context context) {
    // A missing PowerManager counts as not in power saver mode, so the returned Boolean is never
    // null.
    android.os.PowerManager powerManager = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return powerManager != null && powerManager.isPowerSaveMode();
  }

  @Override
  public Boolean isDeviceSecure(Context context) {
    // A missing KeyguardManager counts as not secure. Secure here means the lock screen is
    // protected by a PIN, pattern or password.
    android.app.KeyguardManager keyguardManager = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    return keyguardManager != null && keyguardManager.isDeviceSecure();
  }

  @Override
  public boolean isNetworkAvailable() {
    // Checks only that the active network declares the INTERNET capability, not that the server
    // can actually be reached. No active network gives null capabilities and so false.
    android.net.ConnectivityManager connectivityManager =
            (android.net.ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return false;
    }
    android.net.NetworkCapabilities capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
    return capabilities != null && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
  }

  @Override
  public boolean isOnline() {
    return isNetworkAvailable();
  }

  @Override
  public boolean isInForeground() {
    // Uses the whole process lifecycle: STARTED or RESUMED counts as foreground, so a visible but
    // paused activity still counts.
    return androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
            .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
  }

  @Override
  public boolean isSessionActive() {
    // A session is reported active exactly when secondary login onboarding counts as handled by
    // hasHandledSecondaryLoginOnboarding.
    return hasHandledSecondaryLoginOnboarding();
  }

  @Override
  public boolean isTermsAccepted() {
    return isEULAAccepted(getApplication());
  }

  @Override
  public void showMessage(Context context, String message) {
    // Shown as a long toast; showError and showNotification both reuse this.
    com.brivitra.patientengagement.core.utilities.ToastUtil.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
  }

  /** Shows the message, or the generic server error when there is none. */
  @Override
  public void showError(Context context, String message) {
    showMessage(context, StringUtils.isBlank(message) ? context.getString(R.string.wp_generic_servererror) : message);
  }

  @Override
  public String getLocalizedName(Context context) {
    return MyChartManager.getApplicationName(context);
  }

  /** Stores the user's push notification choice for this device. */
  @Override
  public void setNotificationsEnabled(boolean enabled) {
    epic.mychart.android.library.accountsettings.Device.savePnStatus(enabled
            ? epic.mychart.android.library.accountsettings.Device.PnStatus.ON
            : epic.mychart.android.library.accountsettings.Device.PnStatus.OFF);
  }

  @Override
  public void onPersonSwitched(Context context, IPEPerson person) {
    // A person who is not a patient maps to "-1", which switchToPerson treats as the user's own
    // record.
    String identifier;
    if (person instanceof IPEPatient) {
      identifier = ((IPEPatient) person).getIdentifier();
    } else {
      identifier = "-1";
    }
    // Compared before switching, so MyChartNow is refreshed only when the active patient actually
    // changes. Re-selecting the same patient skips the refresh.
    boolean isSamePatient = WPUser.getCurrentPatient() != null
            && WPUser.getCurrentPatient().getIdentifier().equals(identifier);
    switchToPerson(context, identifier);
    IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
    if (api != null && !isSamePatient) {
      api.refreshMyChartNow();
    }
  }

  public boolean shouldEnableLogoutButton() {
    return MyChartManager.shouldEnableLogoutButton();
  }

  @Override
  public String getUserAgent() {
    // Branded apps report their app id; all others send the fixed string "2".
    return MyChartManager.isBrandedApp() ? MyChartManager.getAppId() : "2";
  }

  public boolean isLaunchEntryExperienceEntryFromDesktopAllowed(Context context) {
    // Only self-submitted apps can allow it, and then the Branding_Suppress_Printing_Onboarding
    // resource decides.
    if (!MyChartManager.isSelfSubmittedApp()) {
      return false;
    }
    return context.getResources().getBoolean(R.bool.Branding_Suppress_Printing_Onboarding);
  }

  @Override
  public String getPasscodeHint(Context context) {
    // Returns the CSN of the appointment being monitored for arrival, or an empty string when
    // there is none.
    MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
    if (appointment != null) {
      return appointment.getCsn();
    }
    return "";
  }

  /** Records, for the current user on this device, whether they acted on a feed topic. */
  @Override
  public void setTopicActionTaken(boolean taken) {
    // The key gets the current user's suffix, so each user on the device keeps a separate flag.
    SystemPreferences.putBoolean("Preference_Topic_Action_Taken" + ThisDeviceStore.getUserKeySuffix(), taken);
  }

  public void setLocationOnboardingViewed() {
    // hasUserViewedLocationOnboarding reads this flag and also sets it through this method once a
    // location permission is granted.
    SystemPreferences.putBoolean("Preference_Show_Location_Prompt", true);
  }

  @Override
  public void notifyAppBackgrounded() {
    // Backgrounding starts the idle timeout timer; resetAppState stops it and clearSessionData
    // resets it.
    IdleTimeoutManager.startTimer();
  }

  @Override
  public boolean shouldWarnBeforeFileShare() {
    // The flag that "don't ask again" sets (onAppResume), as for file downloads (DeviceUtil).
    return !ThisDeviceStore.isGlobalBiometricEnabled();
  }

  public boolean isEpicSubmittedApp() {
    return MyChartManager.isEpicSubmittedApp();
  }

  /**
   * Creates a fragment that can be used to launch the Health Issues page.
   *
   * @param activity The context from which to launch.
   * @return The created fragment.
   */
  @Override
  public Fragment createFragment(Context activity) {
    // Fragment.instantiate creates HealthIssuesFragment through its no-argument constructor, with
    // no arguments bundle.
    return Fragment.instantiate(activity, HealthIssuesFragment.class.getName());
  }

  @Override
  public boolean isNotificationsEnabled() {
    // Apps that are not self-submitted always report true. Self-submitted apps depend on whether
    // the current server, or a new one when none is set, has the home page available.
    WebServer webServer = WebServer.getCurrentOrNew();
    return !MyChartManager.isSelfSubmittedApp() || webServer.isHomepageAvailable();
  }

  public Context getLocaleAwareContext(Context context) {
    return LocaleUtil.getCurrentLocaleAwareContext(context);
  }

  @Override
  public String getPushToken(Context context) {
    // A null context returns null; otherwise the value is the branding launch scheme string
    // resource.
    if (context == null) {
      return null;
    }

    return context.getResources().getString(R.string.Branding_Launch_Scheme);
  }

  @Override
  public int getSplashLogoResId() {
    return R.drawable.branding_splash_logo;
  }

  @Override
  public void saveValue(String value, String key, boolean encrypt) {
    ThisDeviceStore.saveValue(value, key, encrypt);
  }

  @Override
  public boolean isPasscodeSet() {
    // True only when a PreloginCovidStatus restricted access token is held for this exact session.
    // The token must have values, its org id must equal the current server's (case-sensitive), and
    // its username must match the current user's, ignoring case. Any missing piece, including no
    // authentication component or no current server, gives false.
    IAuthenticationComponentAPI authenticationAPI =
            ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    boolean hasCurrentSecurityRequirement = false;
    if (authenticationAPI == null) {
      return false;
    }

    IAuthenticationComponentAPI.IRestrictedAccessToken token = authenticationAPI.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);

    if ((token != null) && (token.hasValues())) {
      if (WebServer.instance == null) {
        return false;
      }
      if (StringUtils.equalsNullSafe(token.getOrgId(), WebServer.instance.getOrgId()) &&
          StringUtils.equalsIgnoreCaseNullSafe(token.getUsername(), WPUser.getCurrentUserOrNew().getUsername())) {
        hasCurrentSecurityRequirement = true;
      }
    }

    return hasCurrentSecurityRequirement;
  }

  @Override
  public String getDefaultPersonId(String username, Boolean useLaunchedContext) {
    // A null useLaunchedContext throws on unboxing. When it is set, a user launched for their own
    // context wins, then the first patient that is the context of a redeemed OAuth token. Only
    // when neither applies is the stored default for the username used.
    if (useLaunchedContext) {
      WPUser currentUser = WPUser.getCurrentUser();
      if (currentUser != null && currentUser.isLaunchedForTheUserContext()) {
        return currentUser.accountId;
      }
      for (WPPatient patient : WPPatient.getPatients()) {
        if (patient.isContextForRedeemedOauthToken()) {
          return patient.getAccountId();
        }
      }
    }
    return ThisDeviceStore.getDefaultPersonForCurrentOrg(username);
  }

  public Boolean hasLocaleChanged(Context context) {
    return LocaleSwitchHelper.syncAppLocaleFromSystem(context);
  }

  public Boolean usesDynamicPatientAccessList(Context context) {
    // No current server means no dynamic list. Branded apps need both the branding resource and
    // the server feature; other apps need only the feature.
    WebServer server = WebServer.instance;
    if (server == null) {
      return Boolean.FALSE;
    }
    if (MyChartManager.isBrandedApp()) {
      return context.getResources().getBoolean(R.bool.Branding_Use_Dynamic_Patient_Access_List)
              && server.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
    }
    return server.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
  }

  /**
   * Gets the web CSS color keys for a branded color.
   *
   * @param colorType The branded color.
   * @return The web CSS color keys, or {@code null} if the color has no mapping.
   */
  @Override
  public List getThemeColors(IPETheme.BrandedColor colorType) {
    BrandedColorsMap colorsMapping = BrandedColorsMap.getMapping(colorType);
    if (colorsMapping == null) {
      return null;
    }

    return colorsMapping.getWebCSSColorKeys();
  }

  @Override
  public void refreshSession(Context context) {
    CommunityUpdateManager.checkForUpdates(context);
  }

  public void resetSecondaryLogin(Context context, String orgId) {
    // A blank org id resets secondary login for every org.
    if (!StringUtils.isBlank(orgId)) {
      SecondaryLoginUtil.resetSecondaryLoginForOrg(context, orgId);
    } else {
      SecondaryLoginUtil.resetAllSecondaryLogin(context);
    }
  }

  public void setCurrentUsername(String username) {
    ThisDeviceStore.saveUsernameForCurrentOrg(username);
  }

  @Override
  public void createTokenKeyPair(Context context) {
    // Creates the RSA key pair under the fixed alias "MyChart_TokenKey", with the false flag
    // passed through unchanged.
    RsaKeyStoreHelper.createKeyPair("MyChart_TokenKey", false);
  }

  @Override
  public IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus getHealthConnectStatus() {
    return HealthConnectUtils.getBackgroundAccessStatus();
  }

  @Override
  public void requestHealthConnectBackgroundAccess(ComponentActivity activity, boolean retry) {
    HealthConnectUtils.requestBackgroundAccess(activity, retry);
  }

  public AsyncTask startDownloadTask(String settingName, String settingValue) {
    // Starts an account settings update for one name and value with no completion listener, and
    // hands the running task back to the caller.
    return AccountSettingsManager.startSettingsUpdate(settingName, settingValue, null);
  }

  @Override
  public IPETheme getCurrentTheme() {
    // Always the default theme, never one loaded for the server.
    return DefaultTheme.getInstance();
  }

  @Override
  public DialogFragment createOrgPopupWithOptions(List list, String title, boolean cancelable) {
    // The two fixed flags false and true are passed through unchanged. Only cancelable comes from
    // the caller, and createOrgPopup passes true.
    return H2GDataSourceFragment.newInstance(list, title, false, true, cancelable);
  }

  @Override
  public void downloadFile(FragmentActivity activity, ActivityResultLauncher launcher, String fileName, String extension, byte[] data, boolean skipWarning,
          IOnDownloadFileListener listener) {
    // Only MyChartActivity hosts can download. For any other activity the method returns without
    // calling the listener.
    if (activity instanceof MyChartActivity) {
      // Maps DeviceUtil's three outcomes one to one onto the listener; a declined permission
      // becomes onCancel.
      DeviceUtil.downloadWithStoragePermission((MyChartActivity) activity, launcher, fileName, extension, data, skipWarning, new DeviceUtil.DownloadCallback() {
        @Override
        public void onDeclined() {
          listener.onCancel();
        }

        @Override
        public void onFailure() {
          listener.onFailure();
        }

        @Override
        public void onSuccess() {
          listener.onSuccess();
        }
      });
    }
  }

  @Override
  public UserContext getUserContext() {
    return WPUser.getUserContext();
  }

  @Override
  public ApplicationType getApplicationType() {
    return ApplicationType.MyChart;
  }

  @Override
  public Intent createSettingsIntent(Context context) {
    // Null when branding turns app preferences off, so callers must check before starting the
    // activity.
    if (!isAppPreferencesEnabled(context)) {
      return null;
    }

    return new Intent(context, MyChartPreferencesActivity.class);
  }

  /**
   * Creates an intent that launches the Appointments activity
   *
   * @param patientContext The patient context, used to verify access.
   * @param activity       The context from which to launch.
   * @param doctorId       The doctor ID.
   * @param orgId          The orgID for which to show appointments
   * @return The created intent.
   */
  @Override
  public Intent buildAppointmentIntent(PatientContext patientContext, Context activity, String doctorId, String orgId) {
    // Access needs a patient, an organization and either APPTDETAILS or PREADMISSION; see
    // checkAppointmentAccess.
    ComponentAccessResult accessResult = checkAppointmentAccess(patientContext);
    if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
      return null;
    } else {
      // The org is marked unlinked and carries only the given id; the last two arguments to
      // buildIntent are null.
      OrganizationInfo orgInfo = new OrganizationInfo();
      orgInfo.setOrganizationId(orgId);
      orgInfo.setLinked(false);
      return FutureAppointmentFragment.buildIntent(activity, doctorId, false, orgInfo, null, null);
    }
  }

  @Override
  public String getApplicationId() {
    return MyChartManager.getApplicationKey();
  }

  @Override
  public boolean isAccountLinked() {
    return CommunityUtil.canManageExternalAccounts();
  }

  @Override
  public void fetchOrgTermsConditions(boolean isProxy, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
    PreLoginManager.getOrgTermsConditions(isProxy, listener);
  }

  @Override
  public void clearAllData() {
    // Without a current org id nothing is cleared; otherwise only that org's credentials are
    // removed.
    String orgId = ThisDeviceStore.getCurrentOrgId();
    if (orgId != null) {
      ThisDeviceStore.clearAllCredentials(getAppContext(), orgId);
    }
  }

  @Override
  public boolean isOrderMonthWeekday() {
    return LocaleUtil.isOrderMonthWeekday();
  }

  @Override
  public boolean isTestEnvironment() {
    return false;
  }

  @Override
  public boolean isMultiOrgEnabled() {
    // Multi-org support is the same as being a self-submitted app; getOrganizations and
    // hasHandledSecondaryLoginOnboarding read it.
    return MyChartManager.isSelfSubmittedApp();
  }

  /**
   * Creates an intent that can be used to launch the Manage My Account page.
   *
   * @param patientContext The patient context, used to verify access.
   * @param activity       The context from which to launch.
   * @return The created intent.
   */
  @Override
  public Intent buildCommunityUpdateIntent(PatientContext patientContext, Context activity, IH2GManageMyAccountComponentAPI.CommunityUpdateContext context) {
    // Needs a patient and an organization in the context, and a null update context defaults to
    // MANAGEMYACCOUNT. No security point is checked.
    if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
      return CommunityUtil.getCommunityUpdateIntent(activity,
              context == null ? IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT : context);
    }
    return null;
  }

  @Override
  public void setNotificationsOnboardingViewed() {
    // hasUserViewedNotificationsOnboarding reads this flag and also calls this method whenever it
    // decides onboarding is done.
    SystemPreferences.putBoolean("Preference_Show_Notification_Prompt", true);
  }

  @Override
  public boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted completed) {
    // False means no prominent disclosure was handled: either the API application or its listener
    // is missing, and completed is never called. Otherwise the listener's own return value is
    // passed back, and its accepted flag selects onAccepted or onDeclined.
    if (WPAPIApplication.getApplication() == null) {
      return false;
    }
    IWPProminentDisclosureListener prominentDisclosureListener = WPAPIApplication.getApplication()
            .getProminentDisclosureListener();
    if (prominentDisclosureListener == null) {
      return false;
    }
    return prominentDisclosureListener.handleProminentDisclosure(context, permissions, accepted -> {
      if (accepted) {
        completed.onAccepted();
      } else {
        completed.onDeclined();
      }
    });
  }

  public String getPrivacyPolicyURL() {
    return MyChartManager.getPrivacyPolicyURL();
  }

  @Override
  public void onAppResume() {
    ThisDeviceStore.setBiometricEnabledGlobal(Boolean.TRUE);
  }

  @Override
  public boolean isSiteWideThemeOverridesEnabled() {
    return MyChartManager.isSiteWideThemeOverridesEnabled();
  }

  public boolean isBrandedApp() {
    return MyChartManager.isBrandedApp();
  }

  @Override
  public PELocale getPreferredLocale() {
    return LocaleUtil.getFormatterLocale();
  }

  @Override
  public PatientContext getPatientContext() {
    return WPUser.getActivePatientContext();
  }

  @Override
  public void clearSession() {
    ThisDeviceStore.clearDeviceTokens();
  }

  public void returnToLogin(Context context) {
    ActivityUtils.returnToLogin(context);
  }

  public void logDeclineTermsAndConditions() {
    // Logged with an empty comment and with useUnauthenticatedUser set, in the same argument order
    // as logAuditEvent.
    ActivityUtils.logAudit(new AuditLogEntry(AuditUtil.LogType.DeclineTermsAndConditions,
            AuditUtil.CommandActionType.Put, "", true));
  }

  /**
   * Determines whether access to the Medications bridge is allowed.
   *
   * @return {@code true} if access to the Medications bridge is allowed; {@code false} otherwise.
   */
  @Override
  public boolean isMedicationsBridgeEnabled() {
    return !LoginTokenManager.isMobileOptimizedWebEnabled(false) && WPUser.hasFeature(EpicServicesAvailable2019.MO_MEDICATIONS);
  }

  @Override
  public void logAuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String comment, boolean useUnauthenticatedUser) {
    ActivityUtils.logAudit(new AuditLogEntry(logType, actionType, comment, useUnauthenticatedUser));
  }

  @Override
  public void openLoginScreen(Context context, String logoutReason, boolean forceLogout, boolean clearPreferences) {
    // Signs out with the two leading flags false and passes the reason, force and clear choices
    // through. signOut passes no reason and turns both of those choices off.
    ActivityUtils.signOut(context, false, false, logoutReason, forceLogout, clearPreferences);
  }

  public boolean biometricTokenExists(String keyUserName) {
    return ThisDeviceStore.hasBiometricKey(keyUserName);
  }

  @Override
  public String getPreferenceValue(String key, boolean isEncrypted) {
    // The value stored on this device under the key, decrypted when isEncrypted is set (tokens).
    return ThisDeviceStore.getPreferenceValue(key, isEncrypted);
  }

  @Override
  public Intent createDeepLinkIntent(Context context, IDeepLink link) {
    // Builds the same intent as getMainActivityIntent.
    return MyChartManager.getMainActivityIntentInternal(context, link);
  }

  @Override
  public boolean canLaunchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
    // Only WebServer entries are considered; any other entry, or null, gives false because
    // instanceof fails.
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return false;
    }
    return !StringUtils.isBlank(server.getPasswordRecoveryUrl());
  }

  @Override
  public boolean canLaunchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return false;
    }
    return !StringUtils.isBlank(server.getUsernameRecoveryUrl());
  }

  @Override
  public boolean canLaunchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry) {
    // Reset uses the same password recovery URL check as the forgot-password workflow.
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return false;
    }
    return !StringUtils.isBlank(server.getPasswordRecoveryUrl());
  }

  @Override
  public boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry) {
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return false;
    }
    return !StringUtils.isBlank(server.getSignUpUrl());
  }

  @Override
  public IPETheme convertLegacyCacheStringToTheme(String serializedTheme) {
    return BrandedThemeLoader.fromSerializedString(serializedTheme);
  }

  @Override
  public void fetchConfiguration(Context context, OnWebServiceCompleteListener listener) {
    // Unwraps the phonebook response to its entry list; a failed load reaches the listener as
    // null.
    loadPhonebookEntries(context, response -> listener.onWebServiceComplete(response == null ? null : ((LoadPhonebookEntriesResponse) response).getPhonebookEntries()));
  }

  public void updateSecondaryLoginForFavoritedOrgs(Context context) {
    // Refreshes the biometric tokens of each favorited org in list order. Nothing happens when the
    // authentication component is not registered.
    Optional.ofNullable(ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
            .ifPresent(api -> ((List<IPEPhonebookEntry>) api.getFavoritedOrgs()).forEach(entry -> ThisDeviceStore.refreshBiometricTokens(entry.getOrgId())));
  }

  @Override
  public void signOut(Context context) {
    // A plain sign out: no reason, not forced, and clearPreferences false.
    ActivityUtils.signOut(context, false, false, null, false, false);
  }

  @Override
  public void setLocationEnabled(boolean userHasLocationEnabled) {
    ThisDeviceStore.setLocationEnabled(userHasLocationEnabled);
  }

  @Override
  public MyChartWebViewFragment getStatementFragment(Context context) {
    // Statements reuse the patient-estimates account fragment with no patient context, so
    // createWebArgs falls back to the active patient.
    return getAccountFragment(context, null);
  }

  @Override
  public ComponentAccessResult checkBillingAccess(PatientContext patientContext) {
    // No user context, or a missing user, organization or current server, gives NOT_AUTHENTICATED.
    // Otherwise any one of ACCOUNTINQUIRY, HBACCOUNTINQUIRY or SBOACCOUNTINQUIRY allows access.
    UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.getCurrentUser());
    if (userContext == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    }
    IPEPerson user = userContext.getUser();
    IPEOrganization organization = userContext.getOrganization();
    if (user != null && organization != null) {
      WebServer server = WebServer.instance;
      if (server != null) {
        boolean featureAvailable = server.isFeatureAvailable(SupportedFeature.HOME_PAGE);
        IPEPerson patient;
        if (patientContext != null) {
          patient = patientContext.getPatient();
        } else {
          patient = null;
        }
        // The patient's own security points apply only when a patient is given and either the
        // server has HOME_PAGE or the user is a patient. In every other case the logged-in user's
        // points are checked.
        if (patient != null && (featureAvailable || WPUser.getCurrentUserOrNew().isPatient())) {
          if (!patient.hasSecurityPoint("ACCOUNTINQUIRY") && !patient.hasSecurityPoint("HBACCOUNTINQUIRY")
                  && !patient.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
            return ComponentAccessResult.MISSING_SECURITY;
          }
        } else if (!user.hasSecurityPoint("ACCOUNTINQUIRY") && !user.hasSecurityPoint("HBACCOUNTINQUIRY")
                && !user.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
          return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
      }
    }
    return ComponentAccessResult.NOT_AUTHENTICATED;
  }

  @Override
  public boolean isDifferentUserSavedOnDevice() {
    // False when no username is saved on the device. Otherwise it is true when the saved username
    // differs from the current (or new) user's username.
    return !TextHelper.isEmpty(ThisDeviceStore.getCurrentUsername()) &&
            !TextHelper.stringEquals(WPUser.getCurrentUserOrNew().getUsername(), ThisDeviceStore.getCurrentUsername());
  }

  @Override
  public boolean canPrint() {
    // Without a logged-in user nothing can be printed.
    if (WPUser.getCurrentUser() == null) {
      return false;
    }
    return PrintUtil.Companion.hasPrintingPermission(WPUser.getCurrentUser());
  }

  public boolean hasHandledSecondaryLoginOnboarding() {
    // && binds tighter than ||. With a current server, onboarding counts as handled when secondary
    // login is disabled, or when the app is multi-org and the server turns onboarding off. In
    // every other case, including no server, the stored viewed flag decides.
    if (WebServer.instance != null && (!SecondaryLoginUtil.isSecondaryLoginEnabled()
            || isMultiOrgEnabled() && WebServer.instance.getTurnOffOnboardingSecondaryLogin())) {
      return true;
    }
    return ThisDeviceStore.hasViewedSecondaryLoginOnboarding();
  }

  @Override
  public DialogFragment createOrgPopup(List list, String title) {
    // Org popups built here are cancelable.
    return createOrgPopupWithOptions(list, title, true);
  }

  public void clearDeviceTokens() {
    ThisDeviceStore.clearDeviceTokens();
  }

  @Override
  public Bundle buildBillingArgs(Context context, String path, PatientContext patientContext, List list) {
    // Null when no user is logged in. Uses the PATIENT_ESTIMATES title and type, so the bundle
    // gets the base fragment manager, not the billing one.
    MyChartWebArgs args = createWebArgs(path, patientContext, list);
    if (args == null) {
      return null;
    }
    BaseFeatureType featureType = BaseFeatureType.PATIENT_ESTIMATES;
    return createWebViewBundle(featureType.getName(context), args, featureType);
  }

  public boolean isFullyAuthenticated() {
    return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
  }

  @Override
  public Bitmap cropBitmap(Context context, Bitmap bitmap, int backgroundColor, int colorMask, int width, int height) {
    // A null bitmap returns null without drawing anything.
    if (bitmap == null) {
      return null;
    }
    // The avatar drawable applies the background color and mask, and is drawn at exactly width by
    // height onto a new ARGB_8888 bitmap.
    AvatarDrawable drawable = new AvatarDrawable(context, backgroundColor, colorMask);
    drawable.setImage(bitmap);
    try {
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      drawable.setBounds(0, 0, width, height);
      drawable.draw(canvas);
      return result;
    } catch (Exception e) {
      return null;
    }
  }

  public Cipher getBiometricLoginCipher() throws KeyPermanentlyInvalidatedException {
    // KeyPermanentlyInvalidatedException is checked, so every caller must catch or declare it.
    return RsaKeyStoreHelper.getBiometricCipher();
  }

  @Override
  public IPEPhonebookEntry getCustomServerPhonebookEntry(Context context) {
    // Only non-branded apps configured for a custom web server get the extra entry, built with
    // fixed labels. loadPhonebookEntries appends it to the phonebook list.
    if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
      return WebServer.createCustomServer(context, "Custom Server", "Username", "Password");
    }
    return null;
  }

  public String getDeviceBiometricLoginToken(String orgId, Cipher cipher) {
    return ThisDeviceStore.getBiometricToken(orgId, cipher);
  }

  public String getDeviceLoginToken(String orgId) {
    return ThisDeviceStore.getToken(orgId);
  }

  public String getDeviceTokenLoginUsername(String orgId) {
    return ThisDeviceStore.getUsernameForOrg(orgId);
  }

  @Override
  public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String accountId) {
    return WPUser.getFeatureStatusForAccount(accountId);
  }

  @Override
  public String getLegacyCacheStringForTheme(IPETheme theme) {
    return BrandedThemeLoader.getSerializedTheme(theme);
  }

  @Override
  public Intent getOrgSelectionIntent(Context context) {
    return OrgSelectionActivity.makeIntent(context);
  }

  @Override
  public Intent getPasswordChangeExpireActivity(Context context) {
    // Opens password change in the PasswordExpiryRef mode.
    return PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
  }

  @Override
  public void resetNotifications() {
    ArrivalNotificationFactory.clearNotifications(getAppContext());
  }

  @Override
  public PELocale getDisplayLocale() {
    return LocaleUtil.getCurrentPELocale();
  }

  /**
   * Checks to see if access to result detail is allowed.
   *
   * @param patientContext The patient context, used to verify access.
   * @return The result of the access check.
   */
  @Override
  public ComponentAccessResult getTestResultDetailAccess(PatientContext patientContext, IOrganizationInfo rsOrganizationInfo) {
    // Checks run in this order: a patient and an organization, then security. LABDETAILS is needed
    // unless the result comes from an organization linked as Dxr, which is allowed without it.
    if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    } else if ((!patientContext.getPatient().hasSecurityPoint("LABDETAILS") &&
            (rsOrganizationInfo == null || rsOrganizationInfo.getOrganizationLinkType() != PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()))) {
      return ComponentAccessResult.MISSING_SECURITY;
    }

    return ComponentAccessResult.ACCESS_ALLOWED;
  }

  @Override
  public boolean handleLoginCompleted(Context context) {
    return PreLoginManager.handleLoginCompleted(context);
  }

  @Override
  public boolean hasUserViewedLocationOnboarding() {
    // A granted coarse or fine location permission (0 is PERMISSION_GRANTED) counts as having seen
    // the prompt: the flag is saved and true is returned. Otherwise the saved flag decides, and it
    // is false when never set.
    Context context = getAppContext();
    if (!SystemPreferences.getBoolean("Preference_Show_Location_Prompt", false)
            && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
            || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0)) {
      setLocationOnboardingViewed();
      return true;
    }
    return SystemPreferences.getBoolean("Preference_Show_Location_Prompt", false);
  }

  @Override
  public boolean hasUserViewedNotificationsOnboarding() {
    // When notifications cannot be prompted for, onboarding counts as seen and the flag is saved,
    // so even a query can write the preference.
    if (!canShowNotificationsOnboarding()) {
      setNotificationsOnboardingViewed();
      return true;
    }
    // An empty notification permission group also ends in the seen branch at the bottom.
    if (PermissionGroup.NOTIFICATION.getPermissions().length != 0 && canShowNotificationsOnboarding()) {
      // Notifications that are already enabled count as seen, as a granted location permission
      // does in hasUserViewedLocationOnboarding.
      if (!SystemPreferences.getBoolean("Preference_Show_Notification_Prompt", false)
              && NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled()) {
        setNotificationsOnboardingViewed();
        return true;
      }
      return SystemPreferences.getBoolean("Preference_Show_Notification_Prompt", false);
    }
    setNotificationsOnboardingViewed();
    return true;
  }

  @Override
  public MyChartWebViewFragment getPaymentFragment(Context context, PatientContext patientContext) {
    // Uses the "accounts" path with the billing fragment manager and the BILLING_ACCOUNTS_LIST
    // title; null when no user is logged in.
    MyChartWebArgs args = createWebArgs("accounts", patientContext, null);
    if (args == null) {
      return null;
    }
    return MyChartWebViewFragment.newInstanceWithOptions(args, new BillingWebViewFragmentManager(), BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(context),
            MyChartWebViewFragment.ButtonStyle.CLOSE, true);
  }

  @Override
  public void saveSecondaryLogin(String username, String passcode) {
    ThisDeviceStore.saveUsernameForCurrentOrg(username);
    ThisDeviceStore.setPasscodeForCurrentOrg(getAppContext(), passcode);
  }

  @Override
  public PELocale getSystemLocale() {
    return LocaleUtil.getDefaultLocale();
  }

  @Override
  public void onEntrySelected(Context context, IPEPhonebookEntry phonebookEntry) {
    LocaleSwitchHelper.applyStoredLocale(context, phonebookEntry);
  }

  @Override
  public boolean isBiometricLoginFeatureAvailable() {
    return SecondaryLoginUtil.isSecondaryLoginEnabled();
  }

  @Override
  public boolean isEULAAccepted(Context context) {
    return shouldShowOnboarding(context);
  }

  @Override
  public boolean isPasscodeLoginFeatureAvailable() {
    return SecondaryLoginUtil.isPasscodeLoginAvailable();
  }

  @Override
  public boolean isSecondaryLoginFeatureAvailable() {
    // Biometric and general secondary login availability read the same SecondaryLoginUtil flag.
    return SecondaryLoginUtil.isSecondaryLoginEnabled();
  }

  public boolean isWebSessionToolOn() {
    // Reads only the first of the tool states.
    return ToolTipManager.getToolStates()[0];
  }

  @Override
  public Application getApplication() {
    // MyChartManager.application must be set before any call that reaches here, or requireNonNull
    // throws NullPointerException. getApplicationName, isNetworkAvailable, isTermsAccepted and
    // onPushNotificationPermissionResult depend on it.
    Application application = MyChartManager.application;
    Objects.requireNonNull(application);
    return application;
  }

  /**
   * Removes the saved org from the phonebook and clears its saved login data.
   */
  public void removeOrg(Context context, String orgId) {
    // A blank id or a missing cached phonebook ends the method before anything is cleared.
    if (StringUtils.isBlank(orgId)) {
      return;
    }
    AlertCollection phonebook = PhonebookCache.getCachedPhonebook();
    if (phonebook == null) {
      return;
    }
    for (WebServer webServer : (ArrayList<WebServer>) phonebook.getWebServers()) {
      // Matches ignoring case, and the loop stops after the first matching server.
      if (!webServer.getOrgId().equalsIgnoreCase(orgId)) {
        continue;
      }
      // Clears the server's saved username and the device token for its org id.
      webServer.clearSavedUsername();
      ThisDeviceStore.clearToken(webServer.getOrgId());
      IAuthenticationComponentAPI api = ComponentAPIProvider.getDefaultProvider()
              .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
      if (api != null) {
        // Secondary login and a matching Google Fit sync are torn down only when at most one
        // favorited entry has this org id, so a second entry for the same org keeps them.
        if (((List<IPEPhonebookEntry>) api.getFavoritedOrgs()).stream().filter(entry -> StringUtils.equalsNullSafe(entry.getOrgId(), orgId)).count() <= 1L) {
          SecondaryLoginUtil.resetSecondaryLoginForOrg(context, orgId);
          GoogleFitSyncScheduler googleFitSyncScheduler = new GoogleFitSyncScheduler(context);
          if (googleFitSyncScheduler.hasOrgIdMatch(orgId)) {
            googleFitSyncScheduler.cancelSync();
          }
        }
        IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
        // The PreloginCovidStatus token is removed only when it belongs to this org.
        if (api.hasRestrictedAccessToken(tokenType, webServer.getOrgId())) {
          api.removeRestrictedAccessTokenFromDevice(tokenType);
        }
      }
      if (!StringUtils.isNullOrEmpty(orgId)) {
        // The saved server list is a string of org ids separated by '^', and three regexes remove
        // the id wherever it sits. "^id^" in the middle becomes "^", "id^" at the start is dropped
        // (its first '^' is an anchor), and "^id", or the whole string "id", at the end is
        // dropped. Example: removing B from "A^B^C" gives "A^C", removing A gives "B^C" and
        // removing C gives "A^B".
        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", 0);
        String savedServers = sharedPreferences.getString("Preference_Webservers", "");
        String innerPattern = "\\^" + orgId + "\\^";
        String leadingPattern = "^" + orgId + "\\^";
        String trailingPattern = "(^|\\^)" + orgId + "$";
        String updatedServers = savedServers.replaceAll(innerPattern, "^").replaceAll(leadingPattern, "")
                .replaceAll(trailingPattern, "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Preference_Webservers", updatedServers);
        editor.apply();
      }
      break;
    }
  }

  @Override
  public Date parseDate(String date) {
    return DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
  }

  @Override
  public Drawable getDefaultAvatar() {
    return ResourcesCompat.getDrawable(getAppContext().getResources(), R.drawable.branding_splash_background, null);
  }

  public boolean shouldHideToolBar() {
    return MyChartManager.shouldHideToolBar();
  }

  @Override
  public boolean hasPendingPushNotificationDeepLink() {
    // True only for a pending deep link whose entry context is PushNotification; a pending link
    // without a context gives false.
    if (!DeepLinkManager.hasPendingDeepLink()) {
      return false;
    }
    DeepLinkContext deeplinkEntryPoint = DeepLinkManager.pendingDeepLink.getContext();
    if (deeplinkEntryPoint == null) {
      return false;
    } else {
      return (deeplinkEntryPoint == DeepLinkContext.PushNotification);
    }
  }

  @Override
  public MyChartWebViewFragment getBillingFragment(Context context) {
    // The billing fragment is the payment fragment with no patient context, so createWebArgs falls
    // back to the active patient.
    return getPaymentFragment(context, null);
  }

  /**
   * Creates an intent that can be used to launch the Test Result Detail activity.
   *
   * @return If result detail access is allowed, the intent to launch the result detail activity. Otherwise, null.
   */
  @Override
  public Intent createTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context activity, String orderId, String orderName, IOrganizationInfo fromOrganizationInfoRS, String category, String diagnosticStatus, boolean logEncounterCSN) {
    ComponentAccessResult accessResult = getTestResultDetailAccess(patientContext, fromOrganizationInfoRS);
    if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
      return null;
    }
    // Results from an org linked as Dxr are flagged for the activity, matching the exemption in
    // getTestResultDetailAccess.
    boolean isDxrOrg = fromOrganizationInfoRS != null && fromOrganizationInfoRS.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
    if (patientContext.getPatient() == null) {
      return null;
    }
    // The patient must implement IPEPatientIndex, or the cast throws ClassCastException. The
    // extras below give the activity the full contexts and display names, and a missing source org
    // becomes an empty OrganizationInfo.
    Intent intent = TestResultDetailActivity.makeIntent(activity, ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex(), orderId, category, isDxrOrg);
    if (intent != null) {
      intent.putExtra("patientContext", patientContext);
      intent.putExtra("encounterContext", encounterContext);
      intent.putExtra("id", orderId);
      intent.putExtra("fromOrganization", fromOrganizationInfoRS != null ? new OrganizationInfo(fromOrganizationInfoRS) : new OrganizationInfo());
      intent.putExtra("testResultName", orderName);
      intent.putExtra("activityTitle", diagnosticStatus);
      intent.putExtra("logencountercsn", logEncounterCSN);
    }
    return intent;
  }

  @Override
  public Intent createHealthAdvisoryMarkCompleteIntent(PatientContext patientContext, Context activity, String healthAdvisoryRecId, String healthTopicName, String healthTopicId, String healthTopicDescription) {
    ComponentAccessResult accessResult = getHealthAdvisoryMarkCompleteAccess(patientContext);
    if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
      return null;
    } else {
      return HealthAdvisoryMarkCompleteActivity.newIntent(activity, healthAdvisoryRecId, healthTopicName, healthTopicId, healthTopicDescription);
    }
  }

  @Override
  public List getOrganizations() {
    // The list always starts with "MYCHART" and "MYCHART ANDROID". The main-app-only tag is added
    // when the application component is registered, multi-org is off and isEpicSubmittedApp is
    // false, and the application id comes last when non-blank. Example: with all those conditions
    // met and id "X", the list has four entries.
    List identifiers = new ArrayList<>();
    identifiers.add("MYCHART");
    identifiers.add("MYCHART ANDROID");
    IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
    if (api != null && !api.isMultiOrgEnabled() && !api.isEpicSubmittedApp()) {
      identifiers.add("MYCHART ANDROID MAIN APP ONLY");
    }
    String applicationId;
    if (api != null) {
      applicationId = api.getApplicationId();
    } else {
      applicationId = null;
    }
    if (!StringUtils.isBlank(applicationId)) {
      identifiers.add(applicationId);
    }
    return identifiers;
  }

  public Bundle createBillingBundleForPatient(Context context, String path, PatientContext patientContext, List list) {
    // Uses BILLING_ACCOUNTS_LIST, so createWebViewBundle stores BillingWebViewFragmentManager;
    // null when no user is logged in. buildBillingBundle calls this with no patient context.
    MyChartWebArgs args = createWebArgs(path, patientContext, list);
    if (args == null) {
      return null;
    }
    BaseFeatureType featureType = BaseFeatureType.BILLING_ACCOUNTS_LIST;
    return createWebViewBundle(featureType.getName(context), args, featureType);
  }

  @Override
  public void launchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
    // A non-WebServer entry or a blank password recovery URL returns without starting anything.
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return;
    }

    if (!StringUtils.isBlank(server.getPasswordRecoveryUrl())) {
      launchPasswordRecovery(context, server, theme);
    }
  }

  @Override
  public void launchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
    // Same pattern as the forgot-password launch, but with the username recovery URL.
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return;
    }

    if (!StringUtils.isBlank(server.getUsernameRecoveryUrl())) {
      launchUsernameRecovery(context, server, theme);
    }
  }

  @Override
  public void launchPlayStoreForAppUpdate(Activity activity) {
    ActivityUtils.launchPlayStore(activity);
  }

  @Override
  public void launchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
    // Unlike the forgot-password launch, no recovery URL is checked before the activity starts.
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return;
    }

    context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, theme));
  }

  public void launchSignUpWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme) {
    // A null context or a non-WebServer entry returns silently. No sign-up URL is checked here;
    // canLaunchSignUpWorkflow does that.
    if (context == null) {
      return;
    }
    WebServer server = (phonebookEntry instanceof WebServer) ? (WebServer) phonebookEntry : null;
    if (server == null) {
      return;
    }
    context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server,
            AccountManagementWebViewActivity.AcctManagementType.SignUp, theme));
  }

  @Override
  public void loadCustomStrings(Consumer consumer) {
    PreLoginManager.loadCustomStrings(consumer);
  }

  @Override
  public void loadLegacyThemeForServer(IPEPhonebookEntry entry, boolean brandedApp, String localeHint,
          IAuthenticationComponentHostingApplication.IThemeListener listener) {
    BrandedThemeLoader.loadThemeForEntry(entry, brandedApp, localeHint, listener);
  }

  /**
   * Loads the phonebook and adds the custom server entry, if any. The listener is called on the main thread
   * on success, and with {@code null} on error.
   */
  @Override
  public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener listener) {
    PhonebookCache.getPhonebook(context, new PhonebookCache.PhonebookCallback() {
      @Override
      public void onPhonebookLoaded(AlertCollection phonebook, boolean cacheValid, boolean changed) {
        // The phonebook's web servers are copied into a new ArrayList, so appending the custom
        // entry leaves the cached phonebook unchanged.
        List entries = new ArrayList<>(phonebook.getWebServers());
        LoadPhonebookEntriesResponse response = new LoadPhonebookEntriesResponse(entries, cacheValid, changed);
        // The custom entry, when there is one, is appended after the phonebook's own servers.
        IPEPhonebookEntry customServerPhonebookEntry = MyChartRefComponentAPI.this.getCustomServerPhonebookEntry(context);
        if (customServerPhonebookEntry != null) {
          entries.add(customServerPhonebookEntry);
        }
        // Success is posted through a main-looper Handler, so the listener runs on the main thread
        // after this callback returns. An error calls the listener directly on the callback's
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onWebServiceComplete(response));
      }

      @Override
      public void onError(WebServiceResult error) {
        listener.onWebServiceComplete(null);
      }
    });
  }

  @Override
  public void clearDefaultPersonId() {
    // Clears the default person of the current user, or of a new user when none is logged in.
    ThisDeviceStore.setDefaultPersonId(WPUser.getCurrentUserOrNew().accountId, null);
  }

  @Override
  public ComponentAccessResult getHealthAdvisoryMarkCompleteAccess(PatientContext patientContext) {
    // Checks run in order: a missing patient or organization, then the HEALTHREMINDERS security
    // point, then the server's MARK_HMTOPIC_COMPLETE feature. A patient lacking both the point and
    // the feature therefore gets MISSING_SECURITY.
    if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    } else if (!patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
      return ComponentAccessResult.MISSING_SECURITY;
    } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)) {
      return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }
    return ComponentAccessResult.ACCESS_ALLOWED;
  }

  /**
   * Gets the locale debug info used by the component.
   *
   * @param context             The application context used by the component.
   * @param shouldIncludeTitles {@code True} if tables should include titles.
   * @return The locale debug info as a string.
   */
  @Override
  public String getTitleText(Context context, boolean shouldIncludeTitles) {
    LocaleSettings localeSettings = LocaleUtil.getCurrentLocaleSettingsForDebug();

    // Without locale settings a fixed message is returned instead of null.
    return localeSettings != null ? localeSettings.getDebugInfo(context, shouldIncludeTitles) : "Server locale settings not available";
  }

  public void setHealthConnectSyncEnabled(boolean enabled) {
    HealthConnectUtils.setBackgroundSyncEnabled(enabled);
  }

  /**
   * Determines whether access to Manage My Account is allowed.
   *
   * @return {@code true} if access to Manage My Account is allowed; {@code false} otherwise.
   */
  @Override
  public boolean isManageAccountEnabled() {
    return CommunityUtil.isH2GAsyncLoadingAvailable();
  }

  /**
   * Checks to see if access to appointments is allowed.
   *
   * @param patientContext The patient context, used to verify access.
   * @return The result of the access check.
   */
  public ComponentAccessResult checkAppointmentAccess(PatientContext patientContext) {
    if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    } else if (!patientContext.getPatient().hasSecurityPoint("APPTDETAILS")
      && !patientContext.getPatient().hasSecurityPoint("PREADMISSION")) {
      return ComponentAccessResult.MISSING_SECURITY;
    }

    return ComponentAccessResult.ACCESS_ALLOWED;
  }

  public void showScanQrCodeAlert(Context context) {
    // The context must be a FragmentActivity, because the dialog is shown with its support
    // fragment manager; any other context throws ClassCastException. The positive button starts
    // the QR scanner and the negative one dismisses the dialog.
    AlertUtil.AlertDialogFragment fragment = AlertUtil.createAlert(context, getCurrentTheme(),
            context.getString(R.string.wp_org_selection_scan_qr_code_title),
            context.getString(R.string.wp_org_selection_scan_qr_code_message_android), Boolean.TRUE);
    fragment.setPositiveButton(context.getString(R.string.wp_org_selection_scan_qr_open_camera), (dialog, which) -> OrgSelectionActivity.launchQrScanner(context));
    fragment.setNegativeButton(context.getString(R.string.wp_generic_cancel), (dialog, which) -> fragment.dismiss());
    fragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
  }

  @Override
  public IPETheme createBrandedTheme(String themeName, IBrandedColorProvider colorProvider, IBrandedAssetsProvider assetsProvider, ICardStyle cardStyle,
          ICardStyle interactiveCardStyle, List list) {
    return new BrandedTheme(themeName, colorProvider, assetsProvider, cardStyle, interactiveCardStyle, list);
  }

  @Override
  public void requestBiometricEnrollment(IOnboardingComponentAPI.IOnEnableBiometricsListener enrollCallback) {
    // The first two outcomes both report failure to enrollCallback. The third saves the device
    // biometric setting through requestBiometricEnable, whose EnableBiometricsCallback reports the
    // save's result, so success reaches the listener only after the save succeeds.
    BiometricLauncher.launch(getAppContext(), () -> completeBiometricEnable(enrollCallback),
        error -> completeBiometricEnableWithError(enrollCallback, (WebServiceResult) error),
        () -> requestBiometricEnable(enrollCallback));
  }

  /**
   * Checks that the patient context has a patient and organization.
   *
   * @param patientContext The patient context to use for the check.
   * @return The result of the check.
   */
  public ComponentAccessResult checkPatientAccess(PatientContext patientContext) {
    if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    return ComponentAccessResult.ACCESS_ALLOWED;
  }

  @Override
  public boolean isAppPreferencesEnabled(Context context) {
    return context.getResources().getBoolean(R.bool.Branding_Enable_App_Preferences);
  }

  public String getCurrentOrgId() {
    return ThisDeviceStore.getCurrentOrgId();
  }

  public ComponentAccessResult checkOnDemandVideoAccess(PatientContext patientContext) {
    // Builds the on-demand video deep link with no doctor and checks it against the current user.
    // A missing user gives UNKNOWN_ERROR, and any access result other than allowed maps to
    // NOT_AUTHENTICATED.
    WPAPIActivityIdentifier identifier = new WPAPIActivityIdentifier.OnDemandVideoVisit(null);

    final String deepLinkWebAddress = identifier.deepLinkUrl() == null ? "" : identifier.deepLinkUrl();
    if (deepLinkWebAddress == null || WPUser.getCurrentUser() == null) {
      return ComponentAccessResult.UNKNOWN_ERROR;
    }

    AccessResult accessResult = DeepLinkManager.checkAccess(deepLinkWebAddress, WPUser.getCurrentUser());
    if (accessResult == AccessResult.ACCESS_ALLOWED) {
      return ComponentAccessResult.ACCESS_ALLOWED;
    } else {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    }
  }

  @Override
  public void onInitialLoginCompleted(Context context, AuthenticateResponse response, IPEPhonebookEntry entry,
          IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
    // Only a WebServer entry lets the login response be applied to the session; any other entry
    // type is only logged as an error.
    if (entry instanceof WebServer) {
      LoginSessionHelper.applyAuthResponse(context, response, (WebServer) entry, authType);
    } else {
      ErrorUtil.logError();
    }
  }

  @Override
  public void onPatientsLoaded(List list) {
    // After conversion, a user who is a patient is switched to patient index 0.
    LoginSessionHelper.convertPatients(list);
    WPUser currentUser = WPUser.getCurrentUser();
    if (currentUser != null && currentUser.isPatient()) {
      currentUser.switchPatientContext(null, 0, false, true);
    }
  }

  @Override
  public void onPatientsUpdated(List list, Context context) {
    LoginSessionHelper.refreshPatientAccesses(list, context);
  }

  @Override
  public void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
    PreLoginManager.acceptOrgTermsConditions(listener);
  }

  @Override
  public void clearBiometricFailures(String orgId) {
    ThisDeviceStore.clearBiometricFailures(orgId);
  }

  public boolean canShowNotificationsOnboarding() {
    return AccountSettingsManager.shouldPromptForNotifications();
  }

  public void pendPostSignupDeepLink(Context context, String residualUrl) {
    PreLoginManager.pendPostSignupDeepLink(context, residualUrl);
  }

  /**
   * Runs asynchronous login tasks.
   *
   * @param context The application context used by the component.
   */
  @Override
  public void performAsyncLoginTasks(Context context) {
    PreLoginManager.refreshMenus(context);
  }

  @Override
  public void performLoadingBrandingTasks(Context context) {
    PreLoginManager.refreshBranding(context);
  }

  @Override
  public Intent createLanguagePickerIntent(Context context, UserContext userContext) {
    // Wraps the language picker for the given user context in the library's own ComponentActivity,
    // not the AndroidX one imported above.
    return epic.mychart.android.library.components.ComponentActivity.makeIntent(context,
            LanguagePickerFragment.newInstance(userContext));
  }

  public void recordEvent(String event, boolean important) {
    EventLogger.record(event, true);
  }

  @Override
  public MyChartWebViewFragment getAccountFragment(Context context, PatientContext patientContext) {
    // Uses the "patientestimates" path with no fragment manager and the PATIENT_ESTIMATES title;
    // null when no user is logged in.
    MyChartWebArgs args = createWebArgs("patientestimates", patientContext, null);
    if (args == null) {
      return null;
    }
    return MyChartWebViewFragment.newInstanceWithOptions(args, null, BaseFeatureType.PATIENT_ESTIMATES.getName(context),
            MyChartWebViewFragment.ButtonStyle.CLOSE, true);
  }

  public boolean shouldHideEulaCheckbox() {
    // Only branded apps can hide the checkbox, and then a branding resource decides.
    if (!isBrandedApp()) {
      return false;
    }
    return getApplication().getResources().getBoolean(R.bool.Branding_Hide_Eula_Checkbox);
  }

  @Override
  public Intent getSetPasscodeIntent(Context context) {
    // Opens passcode capture for a new passcode, with an extra marking it as part of onboarding.
    Intent intent = PasscodeCapturedWorkflowView.createIntent(context, PasscodeCapturedWorkflowView.PasscodeSettingType.New);
    intent.putExtra("PostLoginMyChartActivity#isOnboarding", true);
    return intent;
  }

  public List getPhonebookWebServers() {
    // An empty list when no phonebook is cached. The result is a new ArrayList either way, so
    // callers may change it.
    return new ArrayList<>(((AlertCollection) ObjectUtil.firstNonNull(PhonebookCache.getCachedPhonebook(),
            new AlertCollection())).getWebServers());
  }

  @Override
  public ComponentAccessResult getBillingAccessStatus(PatientContext patientContext) {
    // Like checkBillingAccess, but for patient estimates. Once user, organization and server are
    // present, the server must offer PATIENT_ESTIMATES and mobile-optimized web must be available,
    // or the result is MISSING_SERVER_UPDATE. The PATIENTESTIMATES point is then read from the
    // patient or the user by the same rule as billing.
    UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.getCurrentUser());
    if (userContext == null) {
      return ComponentAccessResult.NOT_AUTHENTICATED;
    }
    IPEPerson user = userContext.getUser();
    IPEOrganization organization = userContext.getOrganization();
    if (user != null && organization != null && WebServer.instance != null) {
      if (WPUser.hasFeature(EpicServicesAvailable2017.PATIENT_ESTIMATES)
              && LoginTokenManager.isMobileOptimizedWebAvailable()) {
        IPEPerson patient;
        if (patientContext != null) {
          patient = patientContext.getPatient();
        } else {
          patient = null;
        }
        boolean featureAvailable = WebServer.instance.isFeatureAvailable(SupportedFeature.HOME_PAGE);
        if (patient != null && (featureAvailable || WPUser.getCurrentUserOrNew().isPatient())) {
          if (!patient.hasSecurityPoint("PATIENTESTIMATES")) {
            return ComponentAccessResult.MISSING_SECURITY;
          }
        } else if (!user.hasSecurityPoint("PATIENTESTIMATES")) {
          return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
      }
      return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }
    return ComponentAccessResult.NOT_AUTHENTICATED;
  }

  @Override
  public Bundle buildBillingBundle(Context context, String path, List list) {
    return createBillingBundleForPatient(context, path, null, list);
  }

  @Override
  public void openLinkedAccountUrl(String token) {
    CommunityUpdateManager.getInstance().setLastUpdateToken(token);
  }

  /**
   * Marks loading features of every patient as failed and partially loaded ones as fully loaded.
   */
  @Override
  public void setAllFeaturesAsDone() {
    // Nothing happens without a user context or a patient list. Statuses other than LOADING and
    // PARTIALLY_LOADED are left as they are.
    UserContext userContext = getUserContext();
    if (userContext != null) {
      List<IPEPatient> currentPatients = getUserContext().getPatients();
      if (currentPatients == null) {
        return;
      }
      boolean isPatientUpdated = false;
      for (IPEPatient nextPatient : currentPatients) {
        IAuthenticationComponentAPI.FeatureLoadStatus currentStatus = nextPatient.getFeatureLoadStatus();
        if (currentStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
          nextPatient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED);
        } else {
          if (currentStatus != IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
            continue;
          }
          nextPatient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED);
        }
        isPatientUpdated = true;
      }

      // The patient list is written back even when nothing changed, but the patientAccessesUpdated
      // broadcast goes out only when at least one status changed.
      ContextProvider.get().updatePatients(WebServer.instance, userContext.getUser(), currentPatients);
      if (isPatientUpdated) {
        BroadcastManager.sendLocalBroadcast(getAppContext(), new Intent("patientAccessesUpdated"));
      }
    }
  }

  @Override
  public boolean shouldHideOrgSelection(Context context) {
    return PreferredProvidersActivity.shouldHideOrgSelection();
  }

  @Override
  public void setPreferredLanguage(String overrides) {
    // Stores the string as the site-wide theme overrides that getSiteWideThemeOverrides returns.
    MyChartManager.setSiteWideThemeOverrides(overrides);
  }

  public boolean hasPendingSecondaryLoginSetup() {
    return !hasHandledSecondaryLoginOnboarding();
  }

  public boolean isCustomServerEnabled() {
    try {
      // Any exception while reading the setting is printed, and the custom server then counts as
      // enabled.
      return MyChartManager.getMyChartManager().isCustomServerEnabled();
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }
  }

  public int tryPasscodeLogin(Context context, String passcode, String orgId) {
    // Returns verifyPasscode's result for the given org unchanged.
    return ThisDeviceStore.verifyPasscode(context, passcode, orgId);
  }

  @Override
  public void refreshAlerts(Context context) {
    AlertManager.getInstance().refreshAll(context);
  }

  @Override
  public Intent createNativeMessagesIntent(PatientContext patientContext, Context activity, IMessagingComponentAPI.IMessageProvider provider) {
    return ComposeActivity.makeIntent(activity, provider);
  }

  public void updateBiometricTokenAndSyncWithPasscodeToken(String orgId) {
    ThisDeviceStore.refreshBiometricTokens(orgId);
  }

  @Override
  public int getLoginBannerResId() {
    return R.drawable.branding_login_banner;
  }

  public void updateSecondaryLoginForOrg(Context context, String orgId) {
    ThisDeviceStore.refreshBiometricTokens(orgId);
  }

  @Override
  public Context getAppContext() {
    return MyChartManager.applicationContext;
  }

  /**
   * Creates an intent that launches the Activity for initiating an on-demand Video visit.
   *
   * @param patientContext The patient context, used to verify access.
   * @param activity       The context from which to launch.
   * @param doctorId       The doctor ID.
   * @return The created intent.
   */
  @Override
  public Intent buildAppointmentListIntent(PatientContext patientContext, Context activity, String doctorId) {
    ComponentAccessResult accessResult = checkOnDemandVideoAccess(patientContext);
    if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
      return null;
    } else {
      // The doctor id goes into the activity identifier here; the access check above was built
      // without one.
      return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.OnDemandVideoVisit(doctorId), activity);
    }
  }

  /**
   * Creates a Fragment for the Medications list.
   *
   * @return The web-based Medications Fragment when available; otherwise the native Medications list Fragment.
   */
  @Override
  public Fragment createMedicationsFragment() {
    // The web list needs MO_MEDICATIONS, an active web app session and a user context, and its
    // patient context comes from the patient at the active index. If anything is missing, the
    // native list is returned instead.
    if (WPUser.hasFeature(EpicServicesAvailable2019.MO_MEDICATIONS) && WPUser.isWebAppSessionActive(false)) {
      UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.getCurrentUser());
      PatientContext patientContext = ContextProvider
              .get()
              .getPatientContext(WebServer.instance,
                      WPUser.getCurrentUser(),
                      WPUser.getCurrentUserOrNew().getPatientAt(WPUser.getActiveIndex()));

      if (userContext != null) {
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, "medslist", null),
                new MedicationsWebManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
      }
    }

    return MedicationListFragment.newInstance();
  }

  public String getOrgId(Context context) {
    // The branded server must exist, or requireNonNull throws NullPointerException.
    WebServer server = WebServer.createBrandedServer(context);
    Objects.requireNonNull(server);
    return server.getOrgId();
  }

  @Override
  public boolean isBackgroundSyncEnabled() {
    return HealthConnectUtils.isBackgroundSyncEnabled();
  }

  @Override
  public boolean isLoggedIn() {
    return ActivityUtils.isLoggedIn();
  }

  @Override
  public void clearCookies(String domain, boolean flush) {
    // Example: "a=1; b=2" splits into "a=1" and " b=2", which give the names "a" and "b" after
    // trimming, and each is then rewritten empty. A piece without '=' still yields its whole text
    // as the name. Only cookies the manager returns for this domain are touched.
    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
    String cookies = cookieManager.getCookie(domain);
    if (cookies != null) {
      // Each cookie is expired by setting it empty with a date in the past.
      for (String cookie : cookies.split(";")) {
        String name = cookie.split("=", 2)[0].trim();
        if (!name.isEmpty()) {
          cookieManager.setCookie(domain, name + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
      }
    }
    // Without flush, the changes may stay in memory until CookieManager writes them out on its
    // own.
    if (flush) {
      cookieManager.flush();
    }
  }

  @Override
  public Intent getMainActivityIntent(Context context, IDeepLink link) {
    return MyChartManager.getMainActivityIntentInternal(context, link);
  }

  /** Opens the community's manage-my-account screen (the linked accounts). */
  @Override
  public void openManageAccount(Context context) {
    Intent intent = CommunityUtil.getCommunityUpdateIntent(context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
    if (intent != null) {
      context.startActivity(intent);
    }
  }

  /** After a login: clears the failed passcode attempts of the current organization. */
  @Override
  public void clearPasscodeAttempts() {
    ThisDeviceStore.clearPasscodeAttempts(ThisDeviceStore.getCurrentOrgId());
  }

  /** Clears the stored login session (the device's login tokens). */
  @Override
  public void clearPreferences(Context context) {
    clearDeviceTokens();
  }

  /** Once secondary login is set up: brings the favorited organizations' secondary login up to date. */
  @Override
  public void updateSecondaryLoginForFavoritedOrgs() {
    updateSecondaryLoginForFavoritedOrgs(getAppContext());
  }

  /** Starts a Health Connect sync of the linked data. */
  @Override
  public void scheduleSync() {
    Context context = getAppContext();
    new GoogleFitSyncScheduler(context).syncHealthConnectData(context);
  }

  /** Whether Health Connect is on (as the home feed request reads it). */
  @Override
  public boolean isHealthConnectEnabled() {
    return HealthConnectUtils.isHealthConnectEnabled(getAppContext());
  }

  /** Removes the value stored on this device under the key (see getPreferenceValue). */
  @Override
  public void removeStoredValue(String key) {
    ThisDeviceStore.removeStoredValue(key);
  }

  /** Stores the default person of the user (a null person id clears it). */
  @Override
  public void setDefaultPersonId(String userId, String personId) {
    ThisDeviceStore.setDefaultPersonId(userId, personId);
  }

  @Override
  public void showNotification(Context context, String title) {
    // The title is shown as a toast, not posted as a status bar notification.
    showMessage(context, title);
  }

  /** Opens the privacy policy in the browser. */
  @Override
  public void showPrivacyNotice(Context context) {
    String url = getPrivacyPolicyURL();
    // Nothing opens when the URL is blank.
    if (!StringUtils.isBlank(url)) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }
  }

  @Override
  public void openHealthConnectSettings(Context context) {
    DeepLinkManager.executeLink(context, DeepLinkManager.createDeepLink("epichttp://",
            com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS, null));
  }

  /** The notifications of this app now shown in the status bar. */
  @Override
  public List getPendingNotifications() {
    android.app.NotificationManager manager = (android.app.NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // A missing NotificationManager gives an empty ArrayList. Otherwise Arrays.asList returns a
    // fixed-size list, so callers cannot add to it or remove from it.
    return manager == null ? new ArrayList<>() : java.util.Arrays.asList(manager.getActiveNotifications());
  }
}
