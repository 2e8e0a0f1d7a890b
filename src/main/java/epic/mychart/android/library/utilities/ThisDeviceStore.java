package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Class containing device-specific info: DeviceId (generated at first launch), device name and model,
 * along with the per-org credentials and flags stored in the preferences.
 *
 **/
public final class ThisDeviceStore {

    // Definitions of constants used as keys for storing different pieces of data
    private static final String DEVICE_ID_KEY = "epic.mychart.android.library.utilities.ThisDevice#id";
    private static final String USERNAME_KEY = "epic.mychart.android.library.utilities.ThisDevice#username";
    private static final String TOKEN_KEY = "epic.mychart.utilities.ThisDevice#token";
    private static final String BIOMETRIC_TOKEN_KEY = "epic.mychart.utilities.ThisDevice#biometric_oken";
    private static final String ACCESS_TOKEN_KEY = "ATAndExpire";
    private static final String PASSCODE_KEY = "epic.mychart.utilities.ThisDevice#passcode";
    private static final String PASSCODE_ATTEMPT_KEY = "epic.mychart.utilities.ThisDevice#passcode_attempts";
    private static final String PASSCODE_FAILURE_KEY = "epic.mychart.utilities.ThisDevice#biometric_failure_count";
    private static final String FINGERPRINT_KEY = "epic.mychart.utilities.ThisDevice#fingerprint";
    private static final String NOALERT_KEY = "epic.mychart.utilities.ThisDevice#noalert";
    private static final String SENT_PN_TOKEN_TO_SERVER = "epic.mychart.utilities.ThisDevice#sent_pn_token_to_server";
    private static final String NEW_FEATURE_ALERTS_KEY = "epic.mychart.utilities.ThisDevice#new_feature_alerts";
    private static final String APP_REVIEW_CARD_DISMISSED = "epic.mychart.utilities.ThisDevice#app_review_card_dismissed";
    private static final String NUM_LOGINS_KEY = "epic.mychart.utilities.ThisDevice#number_of_logins";
    private static final String DEFAULT_PERSON_KEY = "epic.mychart.utilities.ThisDevice#default_person";
    private static final String VIEWED_SECONDARY_LOGIN_ONBOARDING = "epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding";
    private static final String LOCATION_DISABLED_KEY = "epic.mychart.utilities.ThisDevice#location_disabled";
    private static final String SECONDARY_LOGIN_DECLINED_KEY = "epic.mychart.utilities.ThisDevice#secondary_login_declined";

    /**
     * Built once when the class is initialized. Name and model are captured at that moment, so a
     * later change to the device name in Settings is not reflected here. getDeviceId also writes a
     * new id to the preferences the first time this runs.
     */
    private static final Device device = new Device(
            getDeviceId(), // unique device id
            getDeviceName(), // user facing name of device (can be configured in Settings)
            getDeviceModel() // manufacturer and model
    );

    /**
     * Suppress creation of instances of this class.
     */
    private ThisDeviceStore() {
        // static class
    }

    /**
     * A permanently assigned "this" device id. A GUID generated
     * on first use and saved in the preferences.
     *
     * @return this device identifier
     */
    public static synchronized String getDeviceId() {
        // The id is stored unencrypted. Once written, it is returned unchanged on every later
        // call. synchronized keeps two first calls from generating and saving different ids.
        String deviceId = getPreferenceValue(DEVICE_ID_KEY, false);

        if (StringUtils.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            saveValue(deviceId, DEVICE_ID_KEY, false);
        }
        return deviceId;
    }

    /**
     * Returns the device's user-facing name ("Phone Name").
     * Falls back to manufacturer and model if not accessible.
     * 
     */
    public static String getDeviceName() {
        Context applicationContext = MyChartManager.applicationContext;
        String deviceName = "";
        if (applicationContext != null) {
            // On devices or contexts where this setting is missing, the result can be null, and
            // the blank check below then falls back to the model.
            deviceName = Settings.Global.getString(applicationContext.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (StringUtils.isBlank(deviceName)) {
            deviceName = getDeviceModel();
        }
        return deviceName;
    }

    /**
     * @return a user-facing String of the device model.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is added in front only when the model does not already start with it.
        // This avoids a name like "X X-100" when the model already includes the manufacturer.
        if(model.startsWith(manufacturer)) {
            return model;
        }
        else
        {
            return TextHelper.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The username of the current active MyChart user on this device.
     *
     * @return the username from the currently active instance. If active instance is null
     * then an empty string will be returned.
     */
    public static String getCurrentUsername() {
        if (getCurrentOrgId() == null) return "";
        return getUsernameForOrg(getCurrentOrgId());
    }

    /**
     * Retrieve the username previously saved for the specified org.
     *
     * @return the value from the preferences. If no value is found then an empty string will be returned.
     */
    public static String getUsernameForOrg(final String orgId) {
        String username = getOrgScopedValue(orgId, USERNAME_KEY);

        if (StringUtils.isBlank(username)) {
            username = "";
        } else {
            // Decrypt
            username = decryptToken(username);
        }

        return username;
    }

    /**
     * Store the specified username for the given org in the preferences. Any previous value will be overwritten.
     *
     *  @param username the username to store.
     *  @param orgId the org identifier for the desired instance/server.
     */
    private static void saveUsername(final String username, final String orgId) {
        // A blank username returns early and never clears a stored value. Use clearUsername to
        // remove one.
        if (StringUtils.isBlank(username)) return;
        String key = StringUtils.getBeforeDash(orgId) + USERNAME_KEY;

        // Encrypt
        String encryptedUsername = encryptWithTokenKey(username);
        if (StringUtils.isBlank(encryptedUsername)) return;

        // Save
        SystemPreferences.putString(key, encryptedUsername);
    }

    /**
     * Stores the given data under the UsernameKey in the respective Install preferences for the current orgId.
     *
     * @param username
     * @see #saveUsername(String, String)
     */
    public static void saveUsernameForCurrentOrg(final String username) {
        if (getCurrentOrgId() == null) return;
        saveUsername(username, getCurrentOrgId());
    }

    /**
     * Clears the value stored under the UsernameKey for this org, both under the
     * shared prefix key and the org-specific key.
     */
    private static void clearUsername(String orgId) {
        // Removes the value under the shared prefix key and under the full org id key, since reads
        // fall back to either.
        String key = StringUtils.getBeforeDash(orgId) + USERNAME_KEY;
        SystemPreferences.remove(key);

        // Clear old stored value.
        key = orgId + USERNAME_KEY;
        SystemPreferences.remove(key);
    }

    /**
     * The token of the current active MyChart user on this device.
     *
     * @return the token from the currently active instance. If active instance is null
     * then an empty string will be returned.
     */
    public static String getCurrentToken() {
        if (getCurrentOrgId() == null) return "";
        return getToken(getCurrentOrgId());
    }

    /**
     * Retrieve the token previously saved for the specified instance.
     *
     *  @param orgId the org identifier for the desired instance/server.
     *  @return the value from the preferences. If no value is found then an empty string will be
     *          returned.
     */
    public static String getToken(final String orgId) {
        String token = getOrgScopedValue(orgId, TOKEN_KEY);

        if (StringUtils.isBlank(token)) {
            token = "";
        } else {
            // Decrypt
            token = decryptToken(token);
        }

        return token;
    }

    /**
     * Retrieve the token previously saved for the specified instance.
     *
     * @see #getToken(String)
     */
    public static String getSavedToken(final String orgId) {
        return getToken(orgId);
    }

    /**
     * Stores the given token in the preferences for the specified instance/server. Encrypts data and
     * stores value under the TokenKey if not blank. Refreshes biometric tokens.
     *
     *  @param token the token to store.
     *  @param orgId the organization id related to the server.
     */
    private static void saveToken(final String token, final String orgId) {
        // The biometric refresh runs even when the token is blank, and then rebuilds from the
        // token that is already stored.
        if (!StringUtils.isBlank(token)) {
            String key = StringUtils.getBeforeDash(orgId) + TOKEN_KEY;

            // Encrypt
            String encryptedToken = encryptWithTokenKey(token);

            // Save
            if (!StringUtils.isBlank(encryptedToken)) SystemPreferences.putString(key, encryptedToken);
        }

        // Update biometric tokens.
        refreshBiometricTokens(orgId);
    }

    /**
     * Stores the given data for in the respective Install preferences for the current orgId.
     *
     * @param token The token to store.
     * @see #saveToken(String, String)
     */
    public static void saveTokenForCurrentOrg(final String token) {
        if (getCurrentOrgId() == null) return;
        saveToken(token, getCurrentOrgId());
    }

    /**
     * Retrieve any previously saved access token previously saved for the specified instance.
     *
     *  @param orgId the org identifier for the desired instance/server.
     *  @return the value from the preferences. If no value is found then an empty string will be
     *          returned.
     */
    public static String getAccessToken(final String orgId) {
        // Access tokens use only the full org id key, with no shared prefix lookup and no
        // fallback.
        String token = SystemPreferences.getString(orgId + ACCESS_TOKEN_KEY, "");

        if (StringUtils.isBlank(token)) {
            token = "";
        } else {
            // Decrypt
            token = decryptToken(token);
        }

        return token;
    }

    /**
     * Stores the given token in the preferences for the specified instance/server. Encrypts data and
     * stores value under the AccessTokenKey if not blank. Does not refresh biometric tokens.
     *
     *  @param token the token to store.
     *  @param orgId the organization id related to the server.
     */
    public static void saveAccessToken(String orgId, String token){
        // A blank token leaves any previous access token in place.
        if (StringUtils.isBlank(token)) return;
        String key = orgId + ACCESS_TOKEN_KEY;

        // Encrypt
        String encryptedToken = encryptWithTokenKey(token);
        if (StringUtils.isBlank(encryptedToken)) return;

        // Save
        SystemPreferences.putString(key, encryptedToken);
    }

    /** Clears access token and its associated expiration date.
     *
     * @param orgId Organization ID associated with the current organization's server.
     */
    public static void clearAccessTokenExpiry(String orgId) {
        SystemPreferences.remove(orgId + ACCESS_TOKEN_KEY);
    }

    /**
     * The passcode saved for the currently active instance.
     *
     * @return the passcode, or an empty string if there is no active instance.
     */
    public static String getCurrentPasscode() {
        if (getCurrentOrgId() == null) return "";
        return getPasscode(getCurrentOrgId());
    }

    /**
     * Retrieve the passcode previously saved for the specified org.
     *
     *  @param orgId the org identifier for the desired instance/server.
     *  @return the value from the preferences. If no value is found then an empty string will be
     *          returned.
     */
    public static String getPasscode(final String orgId) {
        String passcode = getOrgScopedValue(orgId, PASSCODE_KEY);

        if (StringUtils.isBlank(passcode)) {
            passcode = "";
        } else {
            // Decrypt
            passcode = decryptToken(passcode);
        }

        return passcode;
    }

    /**
     * Returns true if the stored passcode is not blank.
     *
     *  @param orgId the org identifier that a passcode may exist for.
     *  @return true if a non-blank passcode is stored.
     */
    public static boolean hasPasscodeFor(String orgId) {
        String passcode = getPasscode(orgId);
        return !StringUtils.isBlank(passcode);
    }

    /**
     * Indicate whether or not the user has a passcode saved for the current instance.
     */
    public static boolean hasPasscode() {
        if (getCurrentOrgId() == null) return false;

        return hasPasscodeFor(getCurrentOrgId());
    }

    /**
     * Stores the given passcode for the specified org. Encrypts data and
     * stores value under the PasscodeKey if not blank, then refreshes alerts.
     *
     *  @param passcode the passcode to store.
     *  @param orgId the org identifier related to this passcode.
     */
    public static void setPasscode(Context context, String passcode, final String orgId) {
        if (StringUtils.isBlank(passcode)) return;
        // Saves under the shared prefix key, so every org with the same prefix reads this
        // passcode.
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_KEY;

        // Encrypt
        String encryptedPasscode = encryptWithTokenKey(passcode);
        if (StringUtils.isBlank(encryptedPasscode)) return;

        // Save
        SystemPreferences.putString(key, encryptedPasscode);
        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * Stores the given passcode in Install preferences, for the current orgId.
     *
     * @param passcode The passcode to store.
     * @see #setPasscode(Context, String, String)
     */
    public static void setPasscodeForCurrentOrg(Context context, final String passcode) {
        if (getCurrentOrgId() == null) return;
        setPasscode(context, passcode, getCurrentOrgId());
    }

    /**
     * Clears the passcode from the preferences for the given org, both under the
     * shared prefix key and the org-specific key, then refreshes alerts.
     *
     *  @param orgId the org identifier related to this passcode.
     */
    private static void clearPasscode(Context context, String orgId) {
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_KEY;
        SystemPreferences.remove(key);

        // Clear old stored value.
        key = orgId + PASSCODE_KEY;
        removeStoredValue(key);
        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * Compare the provided passcode to the stored one. If the passcode is correct, then the passcode
     * attempts counter is cleared. Otherwise, the passcode attempts counter is incremented, or secondary
     * login is reset if too many failed attempts have been made.
     *
     *  @param passcode the passcode to compare.
     *  @param orgId the org identifier for the desired instance/server.
     *  @return 0 if the user has too many failed login attempts, -1 if the passcode was correct.
     *      Else, the number of remaining attempts is returned.
     */
    public static int verifyPasscode(Context context, String passcode, String orgId) {
        // Passcode check and lockout. The fifth consecutive miss (attempts reaching 5) resets
        // secondary login and returns 0, without storing the count. Otherwise it returns the
        // remaining tries, so after 2 misses it returns 5 - 2 = 3. A correct passcode returns -1.
        // A null passcode throws NullPointerException.
        if (passcode.equals(getPasscode(orgId))) {
            clearPasscodeAttempts(orgId);
            return -1;
        } else {
            int attempts = getPasscodeAttempts(orgId);
            attempts += 1;
            // The check uses == 5 rather than >= 5. A stored count that is already 5 or higher,
            // for example one written through setPasscodeAttempts, never triggers the reset and
            // yields zero or a negative count of remaining tries.
            if (attempts == 5) {
                SecondaryLoginUtil.resetSecondaryLoginForOrg(context, orgId);
                return 0;
            } else {
                setPasscodeAttempts(attempts, orgId);
                return 5 - attempts;
            }
        }
    }

    /**
     * Retrieve the previously saved username for the specified instance.
     *
     *  @param orgId the org identifier for the desired instance/server.
     *  @return the value from the preferences. If no value is found then an empty string will be
     *          returned.
     * @see #getUsernameForOrg(String)
     */
    public static String getSavedUsername(final String orgId) {
        return getUsernameForOrg(orgId);
    }

    /**
     * Returns the default person id for the associated orgId.
     *
     *  @param orgId   The organization identifier.
     *  @return The default person id.
     */
    private static String getDefaultPerson(String person, String orgId) {
        // The key combines orgId, the person argument, and the suffix. A blank stored value is
        // returned as null, not as an empty string.
        String value = SystemPreferences.getString(orgId + person + DEFAULT_PERSON_KEY, null);
        if (StringUtils.isBlank(value)) {
            return null;
        }

        return value;
    }

    /**
     * Returns the default person id for the current orgId.
     *
     * @return The default person id.
     * @see #getDefaultPerson(String, String)
     */
    public static String getDefaultPersonForCurrentOrg(String person) {
        if (getCurrentOrgId() == null) return null;
        return getDefaultPerson(person, getCurrentOrgId());
    }

    /**
     * Stores the given person id for the default person in the user specific preferences for the
     * associated orgId. A blank person id clears the stored value.
     *
     *  @param personId The person id to store.
     *  @param orgId     The organization identifier.
     */
    public static void setDefaultPersonIdForOrg(String person, String personId, String orgId) {
        // A blank personId removes the entry instead of storing a blank value.
        if (StringUtils.isBlank(personId)) SystemPreferences.remove(orgId + person + DEFAULT_PERSON_KEY);
        else SystemPreferences.putString(orgId + person + DEFAULT_PERSON_KEY, personId);
    }

    /**
     * Stores the given person id for the default person in the user specific preferences for the
     * current orgId.
     *  @param profileUUID The person id to store.
     */
    public static void setDefaultPersonId(String person, String profileUUID) {
        if (getCurrentOrgId() == null) return;
        setDefaultPersonIdForOrg(person, profileUUID, getCurrentOrgId());
    }

    /**
     * Returns current user's key suffix which is: OrgId + "_" + Username
     */
    public static String getUserKeySuffix() {
        // The username is upper-cased so that membership checks ignore case. With no current org,
        // the prefix part depends on how getBeforeDash handles null.
        String username = WPUser.getCurrentUserOrNew().getUsername();
        username = username.toUpperCase();

        return StringUtils.getBeforeDash(getCurrentOrgId()) + "_" + username;
    }

    /**
     * Determine if an alert should be suppressed for the instance specified. The alert identifier can
     * be anything as long as it's consistent for all the instances.
     *
     *  @param alertId the alert identifier for the alert to check.
     *  @param orgId   the org identifier for the given instance/server.
     *  @return true if the alert should be suppressed, false if not.
     */
    public static boolean isAlertSuppressed(String alertId, String orgId) {
        String key = orgId + alertId + NOALERT_KEY;
        return SystemPreferences.getBoolean(key, false);
    }

    /**
     * Determine if an alert should be suppressed for the currently active instance. The alert identifier
     * can be anything as long as it's consistent for all the instances.
     *
     *  @param alertId the alert identifier for the alert to check.
     *  @return true if the alert should be suppressed, false if not.
     */
    public static boolean isAlertSuppressedForCurrentOrg(String alertId) {
        if (getCurrentOrgId() == null) return false;

        return isAlertSuppressed(alertId, getCurrentOrgId());
    }

    /**
     * Records that the given account chose never to set up secondary login.
     */
    public static void setSecondaryLoginDeclined(String accountId) {
        SystemPreferences.putBoolean(accountId + SECONDARY_LOGIN_DECLINED_KEY, true);
    }

    /**
     * Suppress an alert for the specified instance/server. The alert identifier can be anything
     * as long as it's consistent for all instances.
     *
     *  @param alertId the alert identifier for the alert to suppress.
     *  @param orgId   the org identifier for the instance/server.
     */
    public static void suppressAlert(String alertId, String orgId) {
        String key = orgId + alertId + NOALERT_KEY;
        SystemPreferences.putBoolean(key, true);
    }

    /**
     * Suppress an alert for the currently active instance. The alert identifier can be anything
     * as long as it's consistent for all instances.
     */
    public static void suppressAlertForCurrentOrg(String alertId) {
        if (getCurrentOrgId() == null) return;
        suppressAlert(alertId, getCurrentOrgId());
    }

    /**
     * Increment the number of successful logins. 
     * Does not exceed 3, since this value is only used to determine the number of logins
     * for which an app review card should be displayed.
     *
     */
    public static void incrementLoginCount() {
        int numLogins = SystemPreferences.getInt(NUM_LOGINS_KEY, 0);
        // The count stops at 3, because shouldShowAppReviewCard only checks whether it has reached
        // 3.
        if (numLogins >= 3) {
            return;
        } 
        numLogins += 1;
        SystemPreferences.putInt(NUM_LOGINS_KEY, numLogins);
    }

    /**
     * Return whether or not we should display the app review dashboard card.
     *
     */
    public static boolean shouldShowAppReviewCard() {
        if (SystemPreferences.getBoolean(APP_REVIEW_CARD_DISMISSED, false)) {
            return false;
        }

        WebServer webServer = WebServer.instance;
        // Requires a current server that does not load homepage menus, at least 3 logins, and a
        // card that has not been dismissed.
        return webServer != null
            && !webServer.getLoadHomepageMenus()
            && SystemPreferences.getInt(NUM_LOGINS_KEY, 0) >= 3;
    }

    /**
     * Set whether or not the app review dashboard card has been dismissed.
     * Once dismissed, we do not want to re-show the card again the future.
     *
     */
    public static void setAppReviewCardDismissed(boolean isDismissed) {
        SystemPreferences.putBoolean(APP_REVIEW_CARD_DISMISSED, isDismissed);
    }

    /**
     * Marks the EULA as accepted.
     */
    public static void setEulaAccepted() {
        SystemPreferences.putBoolean("Preference_EULAAccepted_01", true);
    }

    /**
     * Indicate whether or not this device has the global biometric-enabled flag set.
     */
    public static boolean isGlobalBiometricEnabled() {
        return SystemPreferences.getBoolean(ActivityUtils.getGlobalBiometricEnabledKey(), false);
    }

    /**
     * Indicate whether or not the current instance has biometric data.
     */
    public static boolean hasBiometricToken() {
        return hasBiometricKey(getCurrentOrgId());
    }

    /**
     * Returns whether the current user has viewed the secondary login onboarding experience.
     * Returns false without a current web server, and true if the feature is turned off by the server or the app.
     * This method can be accessed ahead of signing in since only the current user's keys are being looked at.
     *
     */
    static boolean hasViewedSecondaryLoginOnboarding() {
        WebServer webServer = WebServer.instance;
        if (webServer == null) {
            return false;
        }

        // When onboarding is disabled by the server or secondary login is not allowed, this
        // reports the onboarding as viewed, so it is never shown.
        if (!webServer.getTurnOffOnboardingSecondaryLogin() && SecondaryLoginUtil.isSecondaryLoginAllowed()) {
            return ThisDeviceStore.containsCurrentUsername(VIEWED_SECONDARY_LOGIN_ONBOARDING);
        }

        return true;
    }

    /**
     * Mark that the current user has viewed the secondary login onboarding screen.
     * This method can be accessed ahead of signing in since only the current user's keys are being looked at.
     *
     */
    static void markSecondaryLoginOnboardingViewed() {
        WebServer webServer = WebServer.instance;
        if (webServer == null) { // nothing to mark without a current web server
            return;
        }

        // only mark when neither the server nor the app has disabled the feature
        if (!webServer.getTurnOffOnboardingSecondaryLogin() && SecondaryLoginUtil.isSecondaryLoginAllowed()) {
            ThisDeviceStore.appendUsername(VIEWED_SECONDARY_LOGIN_ONBOARDING);
        }
    }

    /**
     * Indicate whether or not the provided instance has biometric data.
     *
     * @param orgId The org id associated with a biometric token.
     * @return true of the org has biometric data, false if not.
     */
    public static boolean hasBiometricKey(String orgId) {
        return !StringUtils.isBlank(getBiometricKey(orgId));
    }

    /**
     * Return the biometric key for the specified org.
     * Biometric tokens are refreshed if there is no entry and biometric login is enabled.
     *
     *  @param orgId the org identifier related to the desired key.
     *  @return The appropriate key
     */
    private static String getBiometricKey(String orgId) {
        if (StringUtils.isBlank(orgId)) { return null; }

        String key = ThisDeviceStore.getOrgScopedValue(orgId, BIOMETRIC_TOKEN_KEY);

        // Refresh list of tokens if there is no entry found and biometric is enabled.
        if (StringUtils.isBlank(key) && isBiometricEnabled()) {
            refreshBiometricTokens(orgId);
            key = SystemPreferences.getString(StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY, "");
        }

        return key;
    }

    /**
     * Retrieve the biometric token previously saved for the specified org.
     *
     *  @param orgId the org identifier for the desired instance/server.
     *  @return the decrypted value. If it cannot be decrypted then an empty string will be
     *          returned.
     */
    public static String getBiometricToken(String orgId, Cipher cipher) {
        return decryptBiometricToken(orgId, cipher);
    }

    /**
     * Indicate whether or not to show the new feature alert.
     *
     *  @return true if there should be a new feature alert, false if not.
     */
    public static boolean hasNewFeatureAlert(String featureId) {
        if (getCurrentOrgId() == null) return false;

        return SystemPreferences.getBoolean(NEW_FEATURE_ALERTS_KEY + featureId + getCurrentOrgId(), false);
    }

    /**
     * Set whether or not we should show a new feature alert when they log into the specified instance/server.
     *
     *  @param featureId the id string for the new feature.
     */
    public static void setNewFeatureAlert(String featureId) {
        if (getCurrentOrgId() == null || StringUtils.isBlank(featureId)) return;

        SystemPreferences.putBoolean(NEW_FEATURE_ALERTS_KEY + featureId + getCurrentOrgId(), true);
    }

    /**
     * Indicate whether or not the biometric key is enabled.
     *
     * @return true if the biometric key for the current org is enabled, false if not.
     */
    public static boolean isBiometricEnabled() {
        return getCurrentOrgId() != null && isFingerprintEnabled(getCurrentOrgId());
    }

    /**
     * Indicate whether or not the fingerprint is enabled for the specified org.
     *
     */
    public static boolean isFingerprintEnabled(String orgId) {
        String key1 = StringUtils.getBeforeDash(orgId) + FINGERPRINT_KEY;
        String key2 = orgId + FINGERPRINT_KEY;

        // Either the shared key or the older full-org key enables the fingerprint flag.
        return SystemPreferences.getBoolean(key1, false) || SystemPreferences.getBoolean(key2, false);
    }

    /**
     * Indicates whether or not we have successfully retrieved the PN token and sent it up to the server
     */
    public static boolean isPnTokenSent() {
        // With no current server, this reports true, so no send is attempted.
        if (WebServer.instance == null) return true;

        return containsCurrentUsername(SENT_PN_TOKEN_TO_SERVER);
    }

    /**
     * Indicates that the PN token has successfully been sent to the server
     */
    public static void markPnTokenSent() {
        if (WebServer.instance == null) return;

        appendUsername(SENT_PN_TOKEN_TO_SERVER);
    }

    /**
     * Checks whether given preference string contains current orgId and current username. Returns false if either is not found.
     *
     */
    private static boolean containsCurrentUsername(String key) {
        String username = getUserKeySuffix();
        // Matches whole entries of a space-joined list. A suffix contained in a longer entry,
        // such as "ORG_BOB" inside "ORG_BOBBY", does not count as present.
        return (" " + SystemPreferences.getString(key, "") + " ").contains(" " + username + " ");
    }

    /**
     * Checks given preference for current orgId and username. Appends if either is not found
     *
     */
    private static void appendUsername(String key) {
        String username = getUserKeySuffix();
        String value = SystemPreferences.getString(key, "");
        if (!(" " + value + " ").contains(" " + username + " ")) {
            // Entries are joined with a leading space, and each suffix is appended at most once.
            value += (" " + username);
            SystemPreferences.putString(key, value);
        }
    }

    /**
     * Re-encrypt and save the biometric token for the specified org.
     *
     */
    public static void refreshBiometricTokens(String orgId) {
        // Retrieve token that was already encrypted and saved under the normal key.
        String token = getToken(orgId);
        if (StringUtils.isBlank(token) || !isFingerprintEnabled(orgId)) { return; }

        try {
            RsaKeyStoreHelper.createKeyPair("MyChart_BiometricTokenKey", true);

            // Save biometric token for orgId.
            saveBiometricToken(token, orgId);

            // Without a passcode, the regular token is not kept.
            if (!hasPasscodeFor(orgId)) {
                clearToken(orgId);
            }
        }
        catch (Throwable e) {
            Log.e("MyChart", "MyChart encountered an unhandled exception while updating biometric tokens");
        }
    }

    /**
     * Encrypts and saves the biometric token for a given org.
     *
     */
    private static void saveBiometricToken(String token, String orgId){
        if (StringUtils.isBlank(token)) return;

        // Remove stale token if correct token isn't being saved.
        String currToken = getCurrentToken();
        if (!token.equals(currToken)) {
            clearStaleToken(token);
        }

        String key = StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY;

        // Encrypt
        String encryptedUsername = encryptString("MyChart_BiometricTokenKey", token);
        if (StringUtils.isBlank(encryptedUsername)) return;

        // Save
        SystemPreferences.putString(key, encryptedUsername);

    }

    private static void clearStaleToken(String token) {
        // Only re-save when a passcode is set for the current org.
        if (!ThisDeviceStore.hasPasscode()) {
            return;
        }

        // Re-save the token for the current org.
        ThisDeviceStore.saveTokenForCurrentOrg(token);
    }

    /**
     * Disable biometric and stored tokens for a given org.
     *
     * @param orgId The organization we want to clear.
     */
    public static void disableFingerprint(Context context, String orgId) {
        // Clear username if there isn't a passcode setup.
        if (!hasPasscodeFor(orgId)) {
            clearUsername(orgId);
        }
        clearBiometricToken(orgId);
        setFingerprintEnabled(context, false, orgId); // Disable for specific instance.
        clearBiometricFailures(orgId);
    }

    /**
     * Remove all credentials for a given org.
     * @param orgId the org identifier for the desired instance/server.
     */
    public static void clearAllCredentials(Context context, String orgId) {
        // Clear username if fingerprint isn't enabled.
        if (!isFingerprintEnabled(orgId)) {
            clearUsername(orgId);
        }
        clearToken(orgId);
        clearPasscode(context, orgId);
        clearPasscodeAttempts(orgId);
    }

    /**
     * Enable biometrics for the current org.
     * @param context The context to use for alert refreshes.
     */
    public static void enableFingerprint(Context context) {
        if (getCurrentOrgId() == null) return;
        setFingerprintEnabled(context, true, getCurrentOrgId());
    }

    /**
     * Remove biometric token for a given org.
     * The token is cleared under both the shared prefix key and the org-specific key.
     *
     * @param orgId The organization we want to clear.
     */
    private static void clearBiometricToken(String orgId) {
        String key = StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY;
        SystemPreferences.remove(key);

        // Clear old stored value.
        key = orgId + BIOMETRIC_TOKEN_KEY;
        removeStoredValue(key);
    }

    /** Set preference to enable or clear the fingerprint flag for a given org.
     *
     * Enabling fingerprint will save this entry under the shared prefix key, disabling will clear
     * both the shared prefix key and the org-specific key. Alerts are refreshed afterwards.
     *
     * @param enabled is the boolean indicating whether fingerprint should be enabled or not.
     * @param orgId is the organization identifier.
     */
    public static void setFingerprintEnabled(Context context, Boolean enabled, String orgId) {
        // Enabling writes only the shared key. Disabling removes both keys, so an old per-org flag
        // cannot keep it enabled.
        if (enabled) {
            String key = StringUtils.getBeforeDash(orgId) + FINGERPRINT_KEY;
            SystemPreferences.putBoolean(key, true);
        }
        else {
            String key = StringUtils.getBeforeDash(orgId) + FINGERPRINT_KEY;
            SystemPreferences.remove(key);
            key = orgId + FINGERPRINT_KEY;
            SystemPreferences.remove(key);
        }
        AlertManager.getInstance().refreshAll(context);
    }

    /** Toggle setting indicating whether biometric lock has been enabled.
     *
     * @param enabled is the boolean indicating whether biometric is turned on or off.
     */
    public static void setBiometricEnabledGlobal(Boolean enabled) {
        SystemPreferences.putBoolean(ActivityUtils.getGlobalBiometricEnabledKey(), enabled);
    }

    /**
     * Resets secondary login for the current orgId.
     *
     * @param context
     */
    public static void resetSecondaryLoginForCurrentOrg(Context context) {
        if (getCurrentOrgId() == null) return;

        SecondaryLoginUtil.resetSecondaryLoginForOrg(context, getCurrentOrgId());
    }

    /**
     * Clears all secondary login key values for the current orgId.
     *
     * @param context
     */
    public static void resetLoginState(Context context) {
        if (getCurrentOrgId() == null) return;

        SecondaryLoginUtil.clearSecondaryLoginDataForOrg(context, getCurrentOrgId());
    }

    /**
     * Clear all biometric failures.
     * @param orgId The associated organization identifier
     */
    public static void clearBiometricFailures(final String orgId) {
        clearBiometricFailureCount(orgId);
    }

    /**
     * Clears biometric failures for the given org from both the shared and non-shared prefix key.
     *
     * @param orgId the org identifier for the desired instance/server.
     */
    private static void clearBiometricFailureCount(final String orgId) {
        // Clear fail count for both org-specific and org-shared tokens.
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_FAILURE_KEY;
        SystemPreferences.remove(key);

        // Clear old stored value.
        removeStoredValue(orgId + PASSCODE_FAILURE_KEY);
    }

    /**
     * Returns the number of passcode attempts for the given org.
     *
     */
    public static int getPasscodeAttempts(final String orgId) {
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_ATTEMPT_KEY;
        return SystemPreferences.getInt(key, 0);
    }

    /**
     * Sets the number of passcode attempts for the given org.
     * Clears if set to zero.
     *
     */
    public static void setPasscodeAttempts(int attempts, final String orgId) {
        // Zero clears both keys instead of storing 0.
        if (attempts == 0) {
            clearPasscodeAttempts(orgId);
            return;
        }

        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_ATTEMPT_KEY;
        SystemPreferences.putInt(key, attempts);
    }

    /**
     * Clears passcode attempts from both the shared and non-shared prefix key.
     *
     */
    public static void clearPasscodeAttempts(final String orgId) {
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_ATTEMPT_KEY;
        SystemPreferences.remove(key);

        // Clear old stored value.
        key = orgId + PASSCODE_ATTEMPT_KEY;
        removeStoredValue(key);
    }

    /**
     * Returns the number of biometric failures for the given org.
     *
     */
    private static int getBiometricFailureCount(final String orgId) {
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_FAILURE_KEY;
        return SystemPreferences.getInt(key, 0);
    }

    /**
     * Sets the number of biometric failures for the given org.
     * Clears if set to zero.
     *
     */
    private static void setBiometricFailureCount(final String orgId, int failures) {
        // Zero clears both keys instead of storing 0.
        if (failures == 0) {
            clearBiometricFailureCount(orgId);
            return;
        }
        
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_FAILURE_KEY;
        SystemPreferences.putInt(key, failures);
    }

    /** 
     * Records a biometric failure for the given org.
     * Returns true if too many failures have been made.
     *
     */
    public static boolean recordBiometricFailure(final String orgId) {
        int attempts = getBiometricFailureCount(orgId);
        attempts += 1;
        // Three consecutive biometric failures clear the counter and report true. Fewer failures
        // store the new count, so failures 1 and 2 are kept and failure 3 wipes the count.
        if (attempts >= 3) {
            clearBiometricFailures(orgId);
            return true;
        } else {
            setBiometricFailureCount(orgId, attempts);
        }
        
        return false;
    }

    /**
     * @return the org id of the current web server, or null if there is none.
     */
    public static String getCurrentOrgId() {
        // If there is no current web server, don't attempt to get instance id.
        WebServer webServer = WebServer.instance;
        return webServer == null ? null : webServer.getOrgId();
    }

    /**
     * Returns the value stored under the shared prefix key, falling back to the org-specific key.
     */
    private static String getOrgScopedValue(final String orgId, final String baseKey) {
        String orgIdPrefix = StringUtils.getBeforeDash(orgId);
        String key = orgIdPrefix + baseKey;
        String value = SystemPreferences.getString(key, "");

        // If no "universal" token found, look for an org specific token.
        if (StringUtils.isBlank(value)) {
            value = SystemPreferences.getString(orgId + baseKey, "");
        } else {
            // A shared value exists, so remove the copies kept under favorited orgs that share the same prefix.
            propagateToFavoritedOrgs(orgIdPrefix, baseKey);
        }

        return value;
    }

    /**
     * Removes the values stored under the given key for all favorited orgs that share the given prefix,
     * so that the shared value is used for them.
     *
     */
    private static void propagateToFavoritedOrgs(String orgIdPrefix, String key) {
        IAuthenticationComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        if (api == null) {
            return;
        }

        // The favorited list is iterated directly, so a null list or an entry with a null org id
        // throws here, during an ordinary read through getOrgScopedValue.
        List<IPEPhonebookEntry> orgs = (List<IPEPhonebookEntry>) api.getFavoritedOrgs();

        for (IPEPhonebookEntry serverListEntry : orgs) {
            String compareOrgId = serverListEntry.getOrgId();

            // Skips the org whose id equals the prefix itself and touches only favorited orgs that
            // differ from the prefix just by suffix. Their full-id copies of the key are removed
            // so that the shared value is the one they read.
            if (!compareOrgId.equalsIgnoreCase(orgIdPrefix) && StringUtils.equalsIgnoreSuffix(compareOrgId, orgIdPrefix)) {
                String compareKey = compareOrgId + key;
                removeStoredValue(compareKey);

                // If deleting biometric token, also clear fingerprint flag.
                if (key.equalsIgnoreCase(BIOMETRIC_TOKEN_KEY)) {
                    removeStoredValue(compareOrgId + FINGERPRINT_KEY);
                }
                else if (key.equalsIgnoreCase(TOKEN_KEY)) {
                    removeStoredValue(compareOrgId + PASSCODE_KEY);
                }
            }
        }
    }

    /**
     * Removes the value found at the given key.
     *
     */
    public static void removeStoredValue(String key) {
        SystemPreferences.remove(key);
    }

    /**
     * @param key String key to lookup value
     * @return The value found at the key, or an empty string
     */
    public static String getPreferenceValue(String key, boolean isEncrypted) {
        String value = SystemPreferences.getString(key, "");
        if (StringUtils.isBlank(value)) {
            return "";
        } else if (isEncrypted) {
            return decryptToken(value);
        } else {
            return value;
        }
    }

    /**
     * Saves the value at the given key, encrypting it if requested. Blank values are not saved.
     *
     * @param key String key to set value
     */
    public static void saveValue(String value, String key, boolean encrypt) {
        // A blank value is never written, so an existing value cannot be blanked through this
        // method.
        if (StringUtils.isBlank(value)) return;
        String data = encrypt ? encryptWithTokenKey(value) : value;
        if (StringUtils.isBlank(data)) return;
        SystemPreferences.putString(key, data);
    }

    /** Whether the user has turned location use off on this device. */
    public static boolean isLocationDisabled() {
        return SystemPreferences.getBoolean(LOCATION_DISABLED_KEY, false);
    }

    /** Records whether the user has location use turned on for this device. */
    public static void setLocationEnabled(boolean enabled) {
        SystemPreferences.putBoolean(LOCATION_DISABLED_KEY, !enabled);
    }

    /** Clears the stored login token of the current org (the device's login session). */
    public static void clearDeviceTokens() {
        if (getCurrentOrgId() == null) return;
        clearToken(getCurrentOrgId());
    }

    public static Device getDevice() {
        return device;
    }

    /** Same as {@link #getDevice()}: this device as stored for the account settings. */
    public static Device getThisDevice() {
        return device;
    }

    /**
     * Clear token for a given org.
     * @param orgId The associated organization identifier
     */
    public static void clearToken(String orgId) {
        // Remove token for org. Clears from shared prefix key and org-specific key.
        String key = StringUtils.getBeforeDash(orgId) + TOKEN_KEY;
        removeStoredValue(key);

        // Clear old stored value.
        key = orgId + TOKEN_KEY;
        removeStoredValue(key);
    }

    /**
     * Encrypts the given text with the named key.
     *
     * @param data The plain text that should be encrypted
     * @param keyName The keyName to use for encryption, changes the underlying KeyStore entry to use
     * @return A String representation of the encrypted data, or an empty string on failure
     */
    private static String encryptString(String keyName, String data) {
        // Encryption failures are printed and return an empty string. Callers that save this
        // result skip the write when it is empty.
        try {
            byte[] encrypted = RsaKeyStoreHelper.encryptWithPublicKey(keyName, data.getBytes(StandardCharsets.UTF_8));
            return ActivityUtils.bytesToString(encrypted, encrypted.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String encryptWithTokenKey(String data) {
        return encryptString("MyChart_TokenKey", data);
    }

    /**
     * Decrypts the given data with the named key.
     *
     * @param keyName A string used as an alias for the key store lookup.
     * @param data A String representation of encrypted data
     * @return The decrypted text, or an empty string on failure
     */
    private static String decryptWithKey(String keyName, String data) {
        // Decryption failures, including data that does not parse, produce an empty string, the
        // same result as when no value is stored.
        try {
            byte[] encrypted = ActivityUtils.stringToBytes(data);
            byte[] decrypted = RsaKeyStoreHelper.decryptWithPrivateKey(keyName, encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String decryptToken(String data) {
        return decryptWithKey("MyChart_TokenKey", data);
    }

    public static String decryptBiometricToken(String orgId, Cipher cipher) {
        // The key passed in is the encrypted biometric value read from the preferences. Any
        // decryption failure, including a null value from a blank orgId, comes back as an empty
        // string.
        return decryptWithCipher("MyChart_BiometricTokenKey", getBiometricKey(orgId), cipher);
    }

    private static String decryptWithCipher(String keyName, String data, Cipher cipher) {
        try {
            byte[] encrypted = ActivityUtils.stringToBytes(data);
            byte[] decrypted = RsaKeyStoreHelper.decryptWithCipher(keyName, encrypted, cipher);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
