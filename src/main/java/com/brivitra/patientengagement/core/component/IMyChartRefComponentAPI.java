package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;

/**
 * The Component API for MyChart referenced code.
 */
@SuppressWarnings("unchecked")
public interface IMyChartRefComponentAPI extends IComponentAPI {

    /**
     * The intent that opens the library's main screen, going on to the deep link when one is given.
     */
    Intent getMainActivityIntent(Context context, @Nullable IDeepLink link);

    /**
     * Reloads the patient's alerts.
     */
    void refreshAlerts(Context context);

    /**
     * Reloads the alerts and the home page's feed (after a web page may have changed them).
     */
    default void refreshAlertsAndHomePageFeed(@Nullable FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        refreshAlerts(activity);
        IHomePageComponentAPI homePage = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePage != null) {
            homePage.refreshHomePage(activity);
        }
    }
    void saveValue(String value, String key, boolean encrypt);
    void setNotificationsOnboardingViewed();
    void clearAllData();
    void fetchOrgTermsConditions(boolean firstLoad, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener);
    /**
     * The Boolean is boxed, so callers may pass null as well as true or false.
     */
    String getDefaultPersonId(String userId, Boolean useLaunchedContext);
    void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener);
    List getOrganizations();
    void removeStoredValue(String key);
    void clearSession();
    void fetchConfiguration(Context context, OnWebServiceCompleteListener listener);
    Intent createDeepLinkIntent(Context context, IDeepLink deepLink);
    /**
     * The result is nullable; getEnum maps unknown stored values to UNKNOWN, not to null.
     */
    @Nullable HealthConnectBackgroundAccessStatus getHealthConnectStatus();
    void setNotificationsEnabled(boolean enabled);
    void setLocationEnabled(boolean enabled);
    void clearPasscodeAttempts();
    boolean isOrderMonthWeekday();
    boolean isPasscodeSet();
    void requestBiometricEnrollment(IOnboardingComponentAPI.IOnEnableBiometricsListener listener);
    List getPendingNotifications();
    int getSplashLogoResId();
    String getPasscodeHint(Context context);
    void scheduleSync();
    void onAppResume();
    void resetNotifications();
    boolean isAppPreferencesEnabled(Context context);
    void showPrivacyNotice(Context context);
    Intent createLanguagePickerIntent(Context context, UserContext userContext);
    boolean isHealthConnectEnabled();
    boolean shouldShowOnboarding(Context context);

    /**
     * @return whether the user is through the onboarding (it need not be shown any more)
     */
    default boolean isOnboardingCompleted(Context context) {
        return !shouldShowOnboarding(context);
    }

    /**
     * @return whether the library's background health sync is on
     */
    boolean isBackgroundSyncEnabled();
    Intent createHealthAdvisoryMarkCompleteIntent(PatientContext patientContext, Context context, String healthAdvisoryRecId, String healthTopicName, String healthTopicId, String healthTopicDescription);
    List getSupportedSecondaryLoginMethods(Context context);
    boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry);
    void signOut(Context context);
    void logAuditEvent(AuditUtil.LogType operationType, AuditUtil.CommandActionType commandAction, String queryString, boolean isUnauthorizedAccess);
    void clearBiometricFailures(String orgId);
    void updateSecondaryLoginForFavoritedOrgs();
    void requestHealthConnectBackgroundAccess(ComponentActivity activity, boolean retry);
    boolean isNotificationsEnabled();
    void createTokenKeyPair(Context context);
    /**
     * Whether a file share still asks first (the user has not chosen "don't ask again").
     */
    boolean shouldWarnBeforeFileShare();
    /**
     * The boolean result and the callback both report the outcome of the request.
     */
    boolean requestPermissions(Context context, String[] permissions, IOnProminentDisclosuresCompleted callback);
    int getLoginBannerResId();
    boolean hasPendingPushNotificationDeepLink();
    boolean isDifferentUserSavedOnDevice();
    Intent createSettingsIntent(Context context);
    Intent createLocationSettingsIntent(Context context);
    Intent getOrgSelectionIntent(Context context);
    void openHealthConnectSettings(Context context);
    ComponentAccessResult getHealthAdvisoryMarkCompleteAccess(PatientContext patientContext);
    boolean hasUserViewedNotificationsOnboarding();
    boolean hasUserViewedLocationOnboarding();
    void setLocationOnboardingViewed();
    /**
     * Keeps the person the user picked to see first after login (null: the user themself).
     */
    void setDefaultPersonId(String userId, @Nullable String personId);
    boolean isOrgEnabled(String orgId);
    /**
     * Parameters are positional and many share the same type, so the argument order must match
     * exactly.
     */
    View createWebPageView(Context context, String userAgent, String orgId, String databaseName, String authToken, String sessionId, boolean isLived, boolean isMasked, boolean encryptBySession, boolean forceRedirectToVoalte, String cookies, boolean isDark, String title, String url);
    void clearDefaultPersonId();
    boolean isBiometricsEnabled(Context context);
    /**
     * These return boxed Booleans and may return null, so unboxing without a check can throw.
     */
    Boolean isPowerSaverModeEnabled(Context context);
    Boolean isDeviceSecure(Context context);
    Drawable getDefaultAvatar();
    void showMessage(Context context, String message);
    void showError(Context context, String message);
    void showNotification(Context context, String title);
    List<String> getThemeColors(IPETheme.BrandedColor branded);
    /**
     * Offsets and target size are in the bitmap's pixel units.
     */
    Bitmap cropBitmap(Context context, Bitmap bitmap, int offset_x, int offset_y, int targetWidth, int targetHeight);
    boolean isLoggedIn();
    boolean isSessionActive();
    boolean isTermsAccepted();
    AsyncTask startDownloadTask(String path, String targetPath);
    /**
     * The key is passed as raw bytes along with the activity result launcher.
     */
    void downloadFile(FragmentActivity activity, ActivityResultLauncher launcher, String path, String fileName, byte[] key, boolean openFile, final IOnDownloadFileListener listener);

    IPETheme createBrandedTheme(String name, IBrandedColorProvider colorProvider,
                                IBrandedAssetsProvider assetProvider, ICardStyle cardStyle,
                                ICardStyle tabCardStyle, List fontStyles);

    void saveSecondaryLogin(String userId, String passcode);
    /**
     * Expires the web cookies of one domain, as a web session's logout clean-up does.
     *
     * @param flush true to write the change to storage at once
     */
    void clearCookies(String domain, boolean flush);
    boolean isOnline();
    String getPreferenceValue(String key, boolean isEncrypted);
    String getDeviceLabel(Context context);
    Date parseDate(String incomingDateString);

    /**
     * Whether the device's location services are on.
     */
    default boolean isLocationEnabled(Context context) {
        return com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context);
    }

    /**
     * The secondary login methods (passcode, biometric) the user can still set up on this device.
     */
    List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context);

    /**
     * The secondary login methods the user has turned on on this device.
     */
    List<SecondaryLoginMethod> getSecondaryLoginMethods(Context context);

    /**
     * Whether other organizations are saved in the app besides the current one.
     */
    boolean hasRefOrganizations();

    /**
     * Records that the user acted on the home feed item of topic 74 (the feed sends that action
     * to the server as well).
     */
    void setTopicActionTaken(boolean actionTaken);

    /**
     * The intent that opens the passcode set-up.
     */
    Intent getSetPasscodeIntent(Context context);

    /**
     * Called when the user answered the push notification permission prompt.
     */
    void onPushNotificationPermissionResult();

    enum SecondaryLoginMethod {
        PASSCODE,
        BIOMETRIC,
        TOUCHID,
        FACEID
    }

    enum HealthConnectBackgroundAccessStatus {
        UNKNOWN(0),
        PROMINENT_DISCLOSURE_DECLINED(1),
        PERMISSION_DECLINED(2),
        GRANTED(3),
        POWER_SAVER_MODE(4);

        private final int _value;

        HealthConnectBackgroundAccessStatus(int value) {_value = value;}

        public int getValue() {return _value;}

        /**
         * Unknown values fall back to UNKNOWN, so stored values 0 to 4 keep their meaning only
         * while these numbers stay unchanged.
         */
        public static HealthConnectBackgroundAccessStatus getEnum(int intValue) {
            for (HealthConnectBackgroundAccessStatus type : values()) {
                if (type.getValue() == intValue) return type;
            }
            return UNKNOWN;
        }
    }
}
