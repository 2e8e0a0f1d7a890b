package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.WPUser;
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
}
