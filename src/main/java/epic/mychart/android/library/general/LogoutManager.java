package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * This class manages the logout process:
 * Without a custom logout UI:
 *      1. Launch LogoutActivity from this class
 *      2. When LogoutActivity reports that it has launched, log out of SAML and the web session
 *      3. Dismiss LogoutActivity and perform the logout
 * With a custom logout UI from the logout listener:
 *      1. Notify the listener and log out of SAML and the web session
 *      2. Call canDismissUI on the listener and perform the logout
 */
public class LogoutManager
{
    public LogoutManager()
    {}
    private boolean samlLogout = false;
    private boolean clearSession = false;
    private String logoutReason = null;
    private boolean forceLogout = false;
    private boolean clearPreferences = false;
    private IWPOnLogoutListener logoutListener;
    private Context context;

    private Handler handler;
    private final long timeoutMillis = 10000;
    private IWebSessionEventListener sessionListener;
    private final Runnable timeoutRunnable = () -> onTimeout();
    private boolean loggedOut = false;

    /**
     * Starts the logout process.
     */
    public void startLogout(Context context, final boolean samlLogout, final boolean clearSession, final String logoutReason, final boolean forceLogout, final boolean clearPreferences)
    {
        this.context = context;
        this.samlLogout = samlLogout;
        this.clearSession = clearSession;
        this.logoutReason = logoutReason;
        this.forceLogout = forceLogout;
        this.clearPreferences = clearPreferences;
        logoutListener = WPAPIAuthentication.getOnLogoutListener();
        //Notify the listener and use their custom logout UI
        if (logoutListener != null && logoutListener.shouldUseCustomUI())
        {
            logoutListener.onLogoutStarted((Activity)context);
            logoutOfSaml();
        }
        //Use the library's logout activity and UI
        else
        {
            BroadcastManager.registerReceiver(context, createLogoutReceiver(), LogoutActivity.ACTION_LOGOUT_ACTIVITY_LAUNCHED);
            context.startActivity(LogoutActivity.newIntent(context));
        }
    }

    /**
     * Resumes the logout by performing it with the stored settings.
     */
    public void resumeLogout()
    {
        ActivityUtils.performLogout(context, samlLogout, clearSession, logoutReason, forceLogout, clearPreferences);
    }

    /**
     * Creates a receiver that continues the logout once the logout activity has launched
     * @return the receiver
     */
    private BroadcastReceiver createLogoutReceiver()
    {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LogoutActivity.ACTION_LOGOUT_ACTIVITY_LAUNCHED.equals(BroadcastGlobalsKt.getBroadcastAction(intent)))
                {
                    continueLogout(LogoutManager.this);
                    BroadcastManager.unregisterReceiver(context,this);
                }
            }
        };
    }

    /**
     * Logs out of the SAML session (first step in logging out)
     */
    private void logoutOfSaml() {
        if (WPUser.getCurrentUser() == null) {
            finishLogout(false);
            return;
        }
        SamlSessionManager.logoutOfSaml(context, samlLogout, () -> startLogoutTimer());
    }

    /**
     * Logs out of the session associated with the user
     */
    private void logoutSession()
    {
        // If we've already logged out of the session, don't do it again.
        if (!loggedOut && WPUser.getCurrentUser() != null) {
            WPUser.getCurrentUserOrNew().isRestricted();
            if (WPUser.hasFeature(EpicServicesAvailable2018.LOGOUT) && WPUser.getCurrentUser().isFullyAuthenticated() && SessionTimer.isWithinTimeout()) {
                ActivityUtils.sendLogoutRequest();
            }
            finishLogout(false);
            ActivityUtils.clearSessionState(context);
            context = null;
        }
    }

    /**
     * Starts the web session logout and schedules a timeout that finishes
     * the logout after ten seconds.
     */
    private void startLogoutTimer() {
        ActivityUtils.setLogoutInProgress(true);
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        if (context != null) {
            WebSessionManager.logout(context, true);
        }
        WebSessionManager.addEventListener(getSessionListener());
    }

    /**
     * When a session ends (either with success or fail)
     */
    private void onSessionEnded(boolean success) {
        logoutSession();
    }

    /**
     * Lazily creates the listener that continues the logout when the web session ends
     * @return the web session event listener
     */
    private IWebSessionEventListener getSessionListener()
    {
        if (sessionListener == null) {
            sessionListener = success -> onSessionEnded(success);
        }
        return sessionListener;
    }

    /**
     * Cancels the scheduled timeout so we don't log out twice
     */
    private void cancelTimeout()
    {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Finishes the logout process by dismissing the logout UI.
     * @param delayFinish If true, the logout activity finishes only once it is resumed
     */
    private void finishLogout(boolean delayFinish) {
        ActivityUtils.setLoggingOut(false);
        //Notify the logout listener that it is ok to dismiss the activity
        if (logoutListener != null && logoutListener.shouldUseCustomUI())
        {
            logoutListener.canDismissUI();
        }
        //This will dismiss the library's internal UI
        else if (context != null) {
            BroadcastManager.sendBroadcast(context, LogoutActivity.createFinishIntent(delayFinish));
        }
        //Perform the logout now unless the activity finish is delayed
        if (!delayFinish && context != null) {
            ActivityUtils.performLogout(context, samlLogout, clearSession, logoutReason, forceLogout, clearPreferences);
        }
        cancelTimeout();
    }

    /**
     * Finishes the logout process as a result of the timeout
     */
    private void onTimeout() {
        loggedOut = true;
        finishLogout(false);
        ActivityUtils.clearSessionState(context);
        context = null;
    }

    /**
     * Continue with the logout process after the logout activity has launched
     * @param logoutManager LogoutManager that is currently logging out
     */
    static void continueLogout(LogoutManager logoutManager) {
        logoutManager.logoutOfSaml();
    }

}
