package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.CustomFeature;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.logout.LogoutRequest;
import epic.mychart.android.library.timer.IdleTimeoutManager;

/**
 * Helpers the library's screens share: the signed-in session, the audit log sent to the
 * organization's server, filling text views, Base64 for binary data in XML, and closing streams.
 */
public final class ActivityUtils {

    /** The entries not yet sent to the server. */
    private static final AuditLog AUDIT_LOG = new AuditLog();

    private ActivityUtils() {
    }

    //region Session

    /** @return true while a user is signed in. */
    public static boolean isLoggedIn() {
        return WPUser.getCurrentUser() != null;
    }

    /** @return true while a user is signed in and the session has not timed out. */
    public static boolean hasValidSession() {
        WPUser user = WPUser.getCurrentUser();
        return user != null && !user.isTimeout();
    }

    /**
     * Clears what the library keeps for the open patient (its alerts), so nothing loaded for one
     * patient is shown for the next.
     */
    public static void resetPatientScope() {
        AlertManager.getInstance().clear();
    }
    //endregion

    /** The status message the library's screens last reported; empty once a screen shows its content. */
    private static String status = "";

    public static void updateStatus(String value) {
        status = value;
    }

    //region Logout

    /** True from the start of a logout until the session state is cleared. */
    private static boolean loggingOut = false;
    /** True while the logout's web session and SAML steps are running. */
    private static boolean logoutInProgress = false;

    public static void setLoggingOut(boolean value) {
        loggingOut = value;
    }

    public static void setLogoutInProgress(boolean value) {
        logoutInProgress = value;
    }

    public static void clearLogoutPending() {
        logoutInProgress = false;
    }

    /** @return true once no SAML or web session logout is still running. */
    public static boolean isSAMLLogoutComplete() {
        return !logoutInProgress;
    }

    /**
     * Signs the user out (see {@link LogoutManager}) and returns to the login screen; a second
     * request while one runs is ignored unless forced.
     */
    public static void signOut(Context context, boolean samlLogout, boolean clearSession, @Nullable String logoutReason, boolean forceLogout, boolean clearPreferences) {
        if (loggingOut && !forceLogout) {
            return;
        }
        loggingOut = true;
        new LogoutManager().startLogout(context, samlLogout, clearSession, logoutReason, forceLogout, clearPreferences);
    }

    public static void logout(Context context, boolean samlLogout, boolean clearSession) {
        signOut(context, samlLogout, clearSession, null, false, false);
    }

    public static void logOut(Context context, boolean samlLogout, boolean clearSession) {
        logout(context, samlLogout, clearSession);
    }

    /** Signs the user out and shows the login screen. */
    public static void navigateToLoginScreen(Context context, boolean samlLogout, boolean clearSession) {
        logout(context, samlLogout, clearSession);
    }

    /** Tells the organization's server that the user signed out. */
    public static void sendLogoutRequest() {
        AUDIT_LOG.flush();
        try {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            CustomAsyncTask task = new CustomAsyncTask(null);
            task.setShowLoading(false);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            task.post("logout", new LogoutRequest(timeStamp).toXml());
        } catch (IOException e) {
            Log.e("ActivityUtils", "Could not write the logout request", e);
        }
    }

    /** Forgets the signed-in user and what was loaded for the user's patients. */
    public static void clearSessionState(@Nullable Context context) {
        IdleTimeoutManager.stopTimer();
        resetPatientScope();
        ExternalAccountInfo.clearInstances();
        WPUser.setCurrentUser(null);
        loggingOut = false;
        logoutInProgress = false;
    }

    /** The last step of a logout: the session is cleared and the login screen shown. */
    public static void performLogout(Context context, boolean samlLogout, boolean clearSession, @Nullable String logoutReason, boolean forceLogout, boolean clearPreferences) {
        clearSessionState(context);
        returnToLogin(context);
    }

    /** Shows the login screen on top of a cleared task. */
    public static void returnToLogin(Context context) {
        Intent intent = WPAPIAuthentication.makeLoginIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    //endregion

    //region Screens

    /** @return true when the activity is being recreated with state saved for it. */
    public static boolean shouldRestoreState(@Nullable Bundle savedInstanceState, Activity activity) {
        return savedInstanceState != null && !savedInstanceState.isEmpty();
    }
    //endregion

    //region Audit log

    /**
     * Records the entry in the audit log.
     *
     * @param sendNow true to send the log (with any queued entries) to the server at once,
     *                false to queue the entry for the next send
     */
    public static synchronized void writeAuditLog(AuditLogEntry entry, boolean sendNow) {
        if (sendNow) {
            AUDIT_LOG.addEntry(entry);
        } else {
            AUDIT_LOG.queueEntry(entry);
        }
    }

    /** Sends the entry to the server's audit log at once. */
    public static void logAuditEntry(AuditLogEntry entry) {
        writeAuditLog(entry, true);
    }

    public static void logAudit(AuditLogEntry entry) {
        writeAuditLog(entry, true);
    }

    public static void audit(AuditLogEntry entry) {
        writeAuditLog(entry, true);
    }
    //endregion

    //region Text views

    /** Sets the text, or hides the view when there is none. */
    public static void setTextOrHide(@Nullable TextView view, @Nullable CharSequence text) {
        if (view == null) {
            return;
        }
        if (text == null || text.toString().trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the dialer with the given number filled in; does nothing without a dialer. */
    public static void callPhoneNumber(Context context, @Nullable String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
        } catch (ActivityNotFoundException e) {
            Log.w("ActivityUtils", "No dialer to call " + phoneNumber);
        }
    }

    /** Sets a label's text, or hides the label when there is none. */
    public static void setLabelText(@Nullable TextView label, @Nullable CharSequence text) {
        setTextOrHide(label, text);
    }

    /** Sets the text of the view, if there is a view; a null text clears it. */
    public static void setText(@Nullable TextView view, @Nullable CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
    //endregion

    //region Base64

    /** @return the bytes a Base64 text stands for. */
    public static byte[] stringToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /** @return the first length bytes as Base64 text. */
    public static String bytesToString(byte[] bytes, int length) {
        return Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String base64) {
        return stringToBytes(base64);
    }

    public static byte[] decodeToBytes(String base64) {
        return stringToBytes(base64);
    }

    public static String encodeBytes(byte[] bytes, int length) {
        return bytesToString(bytes, length);
    }

    /** @return length bytes from offset as Base64 text. */
    public static String encodeByteRange(byte[] bytes, int length, int offset) {
        return Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP);
    }
    //endregion

    /** Closes the stream, ignoring a failure to close. */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }

    //region Preference keys

    private static final String KEY_PREFIX = "epic.mychart.android.library.utilities.ActivityUtils#";

    /** @return the key of the appointment arrival on/off setting of the current user */
    public static String getArrivalEnabledKey() {
        return KEY_PREFIX + "arrival_enabled_" + ThisDeviceStore.getUserKeySuffix();
    }

    /** @return the arrival on/off key used before Android 10's background location permission */
    public static String getLegacyArrivalEnabledKey() {
        return KEY_PREFIX + "legacy_arrival_enabled_" + ThisDeviceStore.getUserKeySuffix();
    }

    /** @return the key of whether the current user has set up appointment arrival */
    public static String getArrivalSetUpKey() {
        return KEY_PREFIX + "arrival_set_up_" + ThisDeviceStore.getUserKeySuffix();
    }

    /** @return the arrival set-up key used before Android 10's background location permission */
    public static String getLegacyArrivalSetUpKey() {
        return KEY_PREFIX + "legacy_arrival_set_up_" + ThisDeviceStore.getUserKeySuffix();
    }

    /** @return the key of the device-wide biometric login switch */
    public static String getGlobalBiometricEnabledKey() {
        return KEY_PREFIX + "global_biometric_enabled";
    }

    /** @return the current user's key of the color index stored for an account */
    public static String getColorIndexKey(String accountId) {
        return KEY_PREFIX + "color_index_" + ThisDeviceStore.getUserKeySuffix() + "_" + accountId;
    }

    /** @return the current user's key of a value stored under the given name */
    public static String getStoredValueKey(String key) {
        return KEY_PREFIX + "stored_value_" + ThisDeviceStore.getUserKeySuffix() + "_" + key;
    }

    /**
     * Stores a color index for each patient in list order, wrapping at the number of colors.
     */
    public static void assignProxyColorIndexes(java.util.List<WPPatient> patients, int colorCount) {
        if (patients == null || colorCount <= 0) {
            return;
        }
        for (int i = 0; i < patients.size(); i++) {
            SystemPreferences.putInt(getColorIndexKey(patients.get(i).accountId), i % colorCount);
        }
    }
    //endregion

    //region Features

    /** @return whether requests to the organization's server may be made: only with a signed-in user */
    public static boolean isRequestAllowed() {
        return isLoggedIn();
    }

    /** @return whether the library runs embedded in another app: never, this app runs it on its own */
    public static boolean isEmbeddedMode() {
        return false;
    }

    /** @return whether actions on an appointment (such as confirming it) may be sent: only with a signed-in user */
    public static boolean isAppointmentActionEnabled() {
        return isRequestAllowed();
    }

    /** @return whether the user can act (message, schedule) at linked external organizations */
    public static boolean isH2GActionsAvailable() {
        return WPUser.hasFeature(EpicServicesAvailable2019.H2GActions);
    }

    /** @return whether the user's account is linked with other organizations (Happy Together) */
    public static boolean isH2GEnabled() {
        return WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER);
    }

    /** @return whether messages from linked external organizations may be deleted: the linked organizations' actions */
    public static boolean allowsExternalMessageDeletion() {
        return isH2GActionsAvailable();
    }

    /** @return the categories' names, in order */
    public static ArrayList<String> getCategoryNames(ArrayList<Category> categories) {
        ArrayList<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /** @return whether external providers can be messaged: the linked organizations' actions */
    public static boolean isHybridAccessAllowed() {
        return isH2GActionsAvailable();
    }

    /** @return whether actions (replies, message tasks) on external organizations' items are allowed */
    public static boolean isExternalActionAllowed() {
        return isH2GActionsAvailable();
    }

    /** @return whether a new medical advice message first asks for the organization to send it to */
    public static boolean isCommunityComposeEnabled() {
        return isH2GActionsAvailable();
    }

    /** @return whether appointments at external organizations can be scheduled */
    public static boolean isExternalSchedulingEnabled() {
        return isH2GActionsAvailable();
    }

    /** @return the patient's service areas as a list, as shown beside a refusal name */
    public static String getPatientDisplayName(Context context, WPPatient patient) {
        return TextHelper.joinList(context, patient.getAllowedServiceAreas());
    }
    //endregion

    //region Launching

    /** Decodes the image at a uri; null for Uri.EMPTY (a removed photo) or an image that cannot be read. */
    @Nullable
    public static Bitmap getBitmapFromUri(Context context, @Nullable Uri uri) {
        if (context == null || uri == null || Uri.EMPTY.equals(uri)) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** @return an intent for the named activity of another app, or that app's launch intent */
    @Nullable
    public static Intent getAppIntent(Context context, String packageName, @Nullable String className) {
        if (className == null || className.trim().isEmpty()) {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return intent;
    }

    /**
     * Starts an activity of another app (for a result when requestCode is not 0); returns false
     * when no app can handle the intent.
     */
    public static boolean startExternalActivity(Activity activity, @Nullable Intent intent, String featureName,
                                                boolean addToBackStack, int requestCode,
                                                CustomFeature.WPFeatureType featureType) {
        if (intent == null) {
            return false;
        }
        try {
            if (requestCode != 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("ActivityUtils", "No activity for " + featureName);
            return false;
        }
    }

    /**
     * Opens a feature's intent; when no app handles it and an app store link is given, opens that
     * instead.
     */
    public static void launchFeature(Activity activity, @Nullable Intent intent, String title, boolean addToBackStack,
                                     int requestCode, CustomFeature.WPFeatureType featureType,
                                     boolean openExternal, @Nullable String appStoreUrl) {
        if (startExternalActivity(activity, intent, title, addToBackStack, requestCode, featureType)) {
            return;
        }
        if (appStoreUrl != null && !appStoreUrl.trim().isEmpty()) {
            startExternalActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)), title,
                    false, 0, featureType);
        }
    }

    /** Opens this app's page in the Play Store, or on the web when no store app is there. */
    public static void launchPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    //endregion
}
