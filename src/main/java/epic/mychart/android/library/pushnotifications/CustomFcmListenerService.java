/*
 * Receives Firebase push messages, parses the JSON string in the message's "payload" data entry,
 * and posts a notification through ArrivalNotificationFactory. The notification gets a title, a
 * body, a sequential id and a channel chosen from the payload's notification source. Virtual care
 * sources also send a broadcast, and they go to the task channel, as do sources with a "Tasks"
 * token. Any parse or check failure is logged and the message is dropped. onNewToken hands each
 * new Firebase token to RegistrationIntentService.
 */
package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ArrivalNotificationFactory;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFcmListenerService extends FirebaseMessagingService {
    /**
     * Intent extra key under which onNewToken passes the token to RegistrationIntentService.
     */
    public static String RECEIVED_FIREBASE_TOKEN = "CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN";

    @SneakyThrows
    private String getNotificationSource(JSONObject payloadContent) {
        // A missing or JSON-null source becomes "", so the split and compare calls later never
        // receive null. @SneakyThrows lets getString's checked JSONException escape undeclared,
        // and onMessageReceived's catch handles it.
        return payloadContent.isNull("notificationSource") ? "" : payloadContent.getString("notificationSource");
    }

    public void sendNotification(String title, String message, int notifID, String channelId, RemoteMessage firebaseRemoteMessage) {
        // PendingIntent.FLAG_ONE_SHOT is passed through unchanged to the notification factory.
        ArrivalNotificationFactory.showNotification(this, channelId, notifID, PendingIntent.FLAG_ONE_SHOT, title, message, firebaseRemoteMessage);
    }

    /**
     * On firebase message received - reads the payload and shows a notification for it.
     * @param remoteMessage the received message.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        try {
            JSONObject payloadContent = getJsonObjectPayload((String) remoteMessage.getData().get("payload"));
            // Falls back to the app name when messageTitle is absent or null. "alert" and
            // "customerID" are required: getString throws JSONException when either is missing,
            // which ends processing in the catch below.
            String title = payloadContent.isNull("messageTitle") ? MyChartManager.getApplicationName(this) :
                    payloadContent.getString("messageTitle");
            String message = payloadContent.getString("alert");
            assert !StringUtils.isBlank(title);
            assert !StringUtils.isBlank(message);
            // customerID must have a non-blank segment after its last dash; see getOrgId.
            assert !StringUtils.isBlank(getOrgId(payloadContent.getString("customerID")));
            int notifID = nextNotificationId();

            String notificationSource = getNotificationSource(payloadContent);
            if (isVirtualCareNotification(notificationSource)) {
                BroadcastManager.sendBroadcastAction(getApplicationContext(), "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION");
            }

            sendNotification(title, message, notifID, getNotificationChannel(notificationSource), remoteMessage);

        } catch (AssertionError | Exception e) {
            String errorStr = e.toString();
            Log.e("PayloadException",errorStr);
        }
    }

    public JSONObject getJsonObjectPayload(String payload) throws JSONException {
        return new JSONObject(payload);
    }

    private boolean isVirtualCareNotification(String notificationSource) {
        // True for exactly "CareCompanion", or for any source whose first '#'-separated segment is
        // "VirtualCare". For example, "VirtualCare#12" gives true and "Tasks#VirtualCare" gives
        // false; "" splits to "" and gives false.
        boolean isVirtualCareCompanion = TextHelper.stringEquals(notificationSource, "CareCompanion");
        String virtualCareKey = notificationSource.split("#")[0];
        boolean isVirtualCareEnterprise = TextHelper.stringEquals(virtualCareKey, "VirtualCare");
        return isVirtualCareEnterprise || isVirtualCareCompanion;
    }

    private String getNotificationChannel(String notificationSource) {
        String channelId;
        // Example: "Messages#Tasks" has "Tasks" as a '#'-delimited token, so it uses the task
        // channel; a plain "Messages" uses the default channel.
        if (isVirtualCareNotification(notificationSource) || StringUtils.containsToken(notificationSource, "#", "Tasks", false)) {
            channelId = ArrivalNotificationFactory.getTaskChannelId(getApplicationContext());
        } else {
            channelId = ArrivalNotificationFactory.getDefaultChannelId(getApplicationContext());
        }
        return channelId;
    }

    /**
     * Returns the stored counter and saves counter+1, so ids run 0, 1, 2 and so on, across process
     * restarts. It is synchronized on the class so that two concurrent messages cannot read the
     * same value.
     */
    private static synchronized int nextNotificationId() {
        int id = SystemPreferences.getInt("FirebaseMessagingService#PushNotificationID", 0);
        SystemPreferences.putInt("FirebaseMessagingService#PushNotificationID", id + 1);
        return id;
    }

    public static String getOrgId(String customerId) {
        // Example: "abc-123-XYZ" gives "XYZ"; "abc" (no dash) and "abc-" (blank tail) both give
        // "".
        int lastDashIdx = customerId.lastIndexOf('-');
        if (lastDashIdx >= 0) {
            String orgId = customerId.substring(lastDashIdx + 1);
            if (!StringUtils.isBlank(orgId)) {
                return orgId;
            }
        }
        return "";
    }

    @Override
    public void onNewToken(final String firebaseToken) {
        super.onNewToken(firebaseToken);

        //Ensure we have the correct push notification token up on the server
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra(RECEIVED_FIREBASE_TOKEN, firebaseToken);
        // Registration runs as queued background work in the job service, not on this callback's
        // thread.
        RegistrationIntentService.enqueue(this, intent);
    }
}
