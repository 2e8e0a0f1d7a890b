package epic.mychart.android.library.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

/**
 * The library's system notifications: push messages, downloads and sync notices. A tap opens
 * NotificationActivity, which reads the extras below and opens the notification's screen.
 */
public final class ArrivalNotificationFactory {

    private static final String EXTRA_PREFIX = "epic.mychart.android.library.utilities.NotificationUtil#";
    public static final String EXTRA_REMOTE_MESSAGE = EXTRA_PREFIX + "remotemessage";
    public static final String EXTRA_ORG_ID = EXTRA_PREFIX + "orgid";
    public static final String EXTRA_LAUNCH_INTENT = EXTRA_PREFIX + "launchintent";

    private static final String DEFAULT_CHANNEL_ID = "epic.mychart.android.library.notifications.default";
    private static final String TASK_CHANNEL_ID = "epic.mychart.android.library.notifications.tasks";
    /** Id of the notifications that tell of a sync or other background result. */
    private static final int NOTICE_ID = 50003;

    private ArrivalNotificationFactory() {
    }

    //region Channels

    public static String getDefaultChannelId(Context context) {
        createChannel(context, DEFAULT_CHANNEL_ID, R.string.wp_notification_channel_default, NotificationManager.IMPORTANCE_DEFAULT);
        return DEFAULT_CHANNEL_ID;
    }

    public static String getTaskChannelId(Context context) {
        createChannel(context, TASK_CHANNEL_ID, R.string.wp_notification_channel_tasks, NotificationManager.IMPORTANCE_HIGH);
        return TASK_CHANNEL_ID;
    }

    private static void createChannel(Context context, String id, int nameRes, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, context.getString(nameRes), importance));
            }
        }
    }
    //endregion

    //region Showing

    /** Shows a push message; a tap hands the message to NotificationActivity. */
    public static void showNotification(Context context, String channelId, int notificationId, int pendingIntentFlags,
                                        String title, String message, @Nullable RemoteMessage remoteMessage) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(EXTRA_REMOTE_MESSAGE, remoteMessage);
        post(context, channelId, notificationId, title, message, intent, pendingIntentFlags);
    }

    /** Shows a notice whose tap starts the given intent (through NotificationActivity). */
    public static void showNotification(Context context, int notificationId, Intent launchIntent, int pendingIntentFlags,
                                        String title, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(EXTRA_LAUNCH_INTENT, launchIntent);
        post(context, getDefaultChannelId(context), notificationId, title, message, intent, pendingIntentFlags);
    }

    /** Tells the user that a file has downloaded; a tap opens the downloads. */
    public static void showDownloadNotification(Context context, int notificationId, Intent launchIntent, int pendingIntentFlags,
                                                String title, String message) {
        showNotification(context, notificationId, launchIntent, pendingIntentFlags, title, message);
    }

    /** Shows a notice for the given organization; a tap opens the app for it. */
    public static void showNotification(Context context, String message, @Nullable String orgId) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        post(context, getDefaultChannelId(context), NOTICE_ID, context.getString(R.string.app_name), message, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Same as {@link #showNotification(Context, String, String)}, for the debug logging of syncs. */
    public static void showDebugNotification(Context context, String message, @Nullable String orgId) {
        showNotification(context, message, orgId);
    }

    private static void post(Context context, String channelId, int notificationId, String title, String message,
                             Intent intent, int pendingIntentFlags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            // Notifications are not permitted; nothing is shown.
        }
    }

    /** Removes every notification the app shows. */
    public static void clearNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
    //endregion

    //region Push payload

    /**
     * @return the deep link the push payload carries, or null when the details must be fetched
     * from the server
     */
    @Nullable
    public static PushNotificationDeepLinkLoader.PushNotificationInfo getPushNotificationInfo(@NonNull JSONObject payload) {
        String deepLinkUrl = payload.optString("deepLinkUrl", "");
        if (deepLinkUrl.isEmpty()) {
            return null;
        }
        return new PushNotificationDeepLinkLoader.PushNotificationInfo(deepLinkUrl,
                payload.optString("focusWPR", ""), payload.optBoolean("isError", false));
    }
    //endregion
}
