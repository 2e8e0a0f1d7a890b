/*
 * Background job that registers this device's Firebase push token with the server. onHandleWork
 * needs a stored device token, restores the saved push status, and on a first registration needs
 * system notifications to be enabled. It then uses a token from the intent, or asks Firebase for
 * one asynchronously. registerDevice saves the device through AccountSettingsManager. From the
 * token step on, each outcome ends in onRegistrationDone, which on a first success replaces the
 * registration alert with a no-alert entry, marks the token sent and broadcasts the result.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.FirebaseOptionsFactory;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;

public class RegistrationIntentService extends JobIntentService {

    /**
     * Every registration request is enqueued under this one fixed id, so JobIntentService runs
     * them as work for the same job.
     */
    public static final int JOB_ID = 1293831120;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Device device = ThisDeviceStore.getDevice();

        // This early return, like the notifications-disabled one below, sends no completion
        // broadcast, so listeners receive nothing in these cases.
        if (TextHelper.isEmpty(ThisDeviceStore.getCurrentToken())) {
            // Ensure that we have a device token before trying to register a push notification ID
            return;
        }

        // Copies the persisted push status onto the in-memory device before the checks below read
        // it.
        device.setPnStatus(Device.getSavedPnStatus());
        if (!ThisDeviceStore.isPnTokenSent()) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // Ensure that push notifications are enabled before registering a PN ID
                return;
            }
            // If the push notification status is unknown, set it to on
            //noinspection ConstantConditions
            if (device.getPnStatus() == Device.PnStatus.UNKNOWN) {
                device.setPnStatus(Device.PnStatus.ON);
                Device.savePnStatus(Device.PnStatus.ON);
            }
        }

        // Clear the Firebase push notification token
        device.setPnToken("");
        // If the Firebase push notification token is included with the intent, register it with the server.
        if (intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN)) {
            // A missing or empty token falls through to requestFirebaseToken instead of
            // registering a blank value.
            String firebaseToken = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if (!TextHelper.isEmpty(firebaseToken)) {
                // Register the Firebase token.
                registerDevice(firebaseToken);
                return;
            }
        }

        // If the Firebase push notification token is not included in the intent, request one from Firebase
        requestFirebaseToken();
    }

    private void requestFirebaseToken() {
        // A missing default FirebaseApp or messaging component reports failure at once rather than
        // waiting for a token.
        FirebaseApp defaultApp = FirebaseOptionsFactory.getDefaultFirebaseApp(this);
        if (defaultApp == null) {
            onRegistrationDone(false);
            return;
        }

        FirebaseMessaging firebaseMessaging = defaultApp.get(FirebaseMessaging.class);
        if (firebaseMessaging == null) {
            onRegistrationDone(false);
            return;
        }

        // The token arrives later in a callback; processing continues in onTokenComplete.
        firebaseMessaging.getToken().addOnCompleteListener(task -> onTokenComplete(task));
    }

    private void onTokenComplete(Task task) {
        // A failed task and an empty token string both count as failure.
        if (!task.isSuccessful() || TextHelper.isEmpty((String) task.getResult())) {
            onRegistrationDone(false);
            return;
        }

        registerDevice((String) task.getResult());
    }

    private void registerDevice(String pnToken) {
        // Set the Firebase push notification token in memory
        Device thisDevice = ThisDeviceStore.getDevice();
        thisDevice.setPnToken(pnToken);

        // Read before the save; it is passed to saveDevice and, after a success, used to set the
        // saved flag only the first time.
        final boolean deviceSaved = Device.isDeviceSaved();

        AccountSettingsManager.saveDevice(thisDevice, deviceSaved, new AccountSettingsManager.BiometricSetupListener() {
            @Override
            public void onSave() {
                if(!deviceSaved) {
                    Device.setDeviceSaved(true);
                }
                // All three callbacks pass through finishRegistration: a save gives true, and a
                // failed save or server error gives false.
                finishRegistration(RegistrationIntentService.this,true);
            }

            @Override
            public void onFailSave() {
                finishRegistration(RegistrationIntentService.this,false);
            }

            @Override
            public void OnServerError(WebServiceResult webServiceResult) {
                finishRegistration(RegistrationIntentService.this,false);
            }
        });
    }

    static void finishRegistration(RegistrationIntentService registrationIntentService, boolean result) {
        registrationIntentService.onRegistrationDone(result);
    }

    private void onRegistrationDone(boolean result) {
        // Runs only on the first success, while the token is not yet marked sent. It removes the
        // current patient's push registration alerts and adds a no-alert entry. Marking happens
        // below, after this check, so later successes skip it.
        if (result && !ThisDeviceStore.isPnTokenSent()) {
            AlertManager
                    .getInstance()
                    .removeAlertsOfType(getApplicationContext(), (WPPatient) WPUser.getCurrentUserOrNew().getPatient(), AlertType.PUSH_NOTIFICATION_REGISTRATION);
            AlertManager
                    .getInstance()
                    .addAlert(getApplicationContext(), AlertFactory.createNoAlert());
        }

        // Marked sent only on success, so later runs skip the notifications-enabled check.
        if (result) {
            ThisDeviceStore.markPnTokenSent();
        }
        // The broadcast goes out for both outcomes, with the boolean carried as an extra.
        broadcastRegistrationResult(result);
    }

    private void broadcastRegistrationResult(boolean registrationResult) {
        Intent registrationComplete = new Intent("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        registrationComplete.putExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", registrationResult);
        BroadcastManager.sendBroadcast(this, registrationComplete);
    }
}
