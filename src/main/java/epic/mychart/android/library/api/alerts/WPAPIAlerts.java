package epic.mychart.android.library.api.alerts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.WPPatient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class with functionality to request and manage the state of alerts
 */
public final class WPAPIAlerts {

    /**
     * Broadcast action sent when the alert-related data of a patient has become invalid.
     * Use getPatientFromInvalidateBroadcast to find the affected patient.
     */
    public static final String PATIENT_ALERT_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED";
    
    /**
     * Callback object fired when the asynchronous request for alerts completes.
     */
    public interface IWPAlertsCallback {
        /**
         * Called if the retrieval of alerts has succeeded.
         * @param alerts the list of alerts for the requested patients
         */
        void onAlertsReceived(List<IWPAlert> alerts);
        
        /**
         * Called if the retrieval of alerts has failed.
         * @param patient the patient whose alerts could not be retrieved
         * @param error the error that occurred
         */
        void onAlertsFailed(IWPPatient patient, WPAPIError error);
    }

    /**
     * Holds every listener created by getAlertsForPatients until all of its patients have reported
     * back. Each listener removes itself when it finishes. The set is a plain HashSet, so it is
     * not guarded against access from several threads.
     */
    private static final Set alertListeners = new HashSet();

    private WPAPIAlerts() {}

    /**
     * Package-private so the listener can remove itself from the same set that
     * getAlertsForPatients added it to.
     */
    static Set getAlertListeners() {
        return alertListeners;
    }

    /** 
     * @return If an authenticated login exists and the user has the security point to view alerts.
     */
    public static WPAPIAccessResult accessResultForAlerts(final IWPPatient patient) {
        // Authentication is checked before the security point, so a logged-out user always gets
        // NOT_AUTHENTICATED, even for a patient who would also lack the security point.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (!AlertLoader.hasAlertsSecurityPoint(patient)) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }
    
    /**
     * Returns an Intent to open alerts.
     * @param context not null, context that will start activity.
     * @param alert the alert to get an activity Intent for.
     * @return an Intent to open alerts, or null if there is no intent for this alert
     */
    public static Intent getActivityIntent(Context context, final IWPAlert alert) {
        // Only the library's own Alert type can build an intent. Any other IWPAlert
        // implementation, and null, gets null.
        if (alert instanceof Alert) {
            Alert convertedAlert = (Alert) alert;
            return convertedAlert.getActivityIntent(context);
        }

        return null;
    }

    /**
     * Requests the alerts for the given IWPPatient.
     *
     * @param context   not null, context in which this method will be run
     * @param patient   not null, specifies the patient to fetch alerts for
     * @param callback  not null, specifies callback when alert request completes
     */
    public static void getAlertsForPatient(final Context context,
                                           final IWPPatient patient,
                                           final IWPAlertsCallback callback) {

        // Wraps the single patient in a one-element list, so the callback follows the same rules
        // as the list version.
        getAlertsForPatients(context, Collections.singletonList(patient), callback);
    }

	/**
     * Requests the alerts for the given list of IWPPatients.
     * 
     * @param context context in which this method will be run.
     * @param callback specifies callback when alert request completes
     */
    public static void getAlertsForPatients(final Context context,
                                            final List<IWPPatient> patients,
                                            final IWPAlertsCallback callback) {

        // Ensure that the user has access to view alerts for all of the given patients
        List<IWPPatient> allowedPatients = new LinkedList<>();
        // Each patient without access is reported to onAlertsFailed right away, during this call,
        // before any request is made. An empty list produces no callbacks at all.
        WPAPIAccessResult accessResult;

        for (final IWPPatient iwpPatient : patients) {
            accessResult = accessResultForAlerts(iwpPatient);

            if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                allowedPatients.add(iwpPatient);
            } else if (accessResult == WPAPIAccessResult.MISSING_SECURITY) {
                callback.onAlertsFailed(iwpPatient, new WPAPIError("Invalid security access for patient", WPAPIErrorType.MISSING_SECURITY));
            } else if (accessResult == WPAPIAccessResult.NOT_AUTHENTICATED) {
                callback.onAlertsFailed(iwpPatient, new WPAPIError("User not authenticated", WPAPIErrorType.NOT_AUTHENTICATED));
            } else {
                callback.onAlertsFailed(iwpPatient, new WPAPIError("Invalid access for patient", WPAPIErrorType.GENERIC_FAILURE));
            }
        }

        // If none of the patients are allowed to see alerts, just return
        if (allowedPatients.isEmpty()) {
            return;
        }
        
        AlertManager.AlertListener listener = new AlertManager.AlertListener() {
            // The request finishes when the completed count equals allowedPatients.size(). A
            // success and a failure for the same patient both count, so duplicate patients in the
            // input list raise the target count.
            private final AtomicInteger completedCount = new AtomicInteger(0);
            // This flag stays true once any patient succeeds. If every patient fails,
            // onAlertsReceived is never called.
            private boolean alertsUpdated = false;

            @Override
            public void onAlertsFailed(WPPatient p) {
                completedCount.getAndIncrement();
                callback.onAlertsFailed(p, new WPAPIError("Failed to retrieve alerts", WPAPIErrorType.GENERIC_FAILURE));
                notifyIfDone();
            }

            @Override
            public void onAlertsUpdated(WPPatient p, List<Alert> alerts) {
                completedCount.getAndIncrement();
                alertsUpdated = true;
                notifyIfDone();
            }

            private void notifyIfDone() {
                // Example: with 3 allowed patients, 2 updates and 1 failure, the third report
                // brings the count to 3. The alerts are then collected once, from all 3 patients.
                if (completedCount.get() == allowedPatients.size()) {
                    if (alertsUpdated) {
                        List<IWPAlert> alerts = new ArrayList<>();
                        for (IWPPatient p : allowedPatients) {
                            // Alerts are read from the manager's store, not from the callback
                            // arguments. The cast assumes each allowed patient is a WPPatient, and
                            // any other IWPPatient will throw here.
                            alerts.addAll(AlertManager.getInstance().getAlerts((WPPatient) p));
                        }

                        callback.onAlertsReceived(alerts);
                    }

                    // Clean up, so this listener doesn't receive future updates
                    AlertManager.getInstance().unregisterListener(this);
                    getAlertListeners().remove(this);
                }
            }
        };

		// Save listener, so we can remove it later when all patients have reported back
        alertListeners.add(listener);

        // Register for updates for the given patients
        AlertManager.getInstance().registerListeners(listener, allowedPatients);

        // Request updates from the server
        AlertManager.getInstance().requestAlerts(context, listener);
    }

    /**
     * Reads the patient out of an intent received for PATIENT_ALERT_INVALIDATED.
     */
    public static IWPPatient getPatientFromInvalidateBroadcast(Intent broadcastIntent) {
        return AlertManager.getPatientFromIntent(broadcastIntent);
    }
}
