/*
 * Builds the system notification for an app-link push on top of DhBaseNotification, which holds
 * the data and calls these overrides. The subject and message become the title and body. A tap
 * launches an intent whose URI joins the app-linker scheme to the payload's appLink, and it
 * reports the PushNotificationAnalytic built from the same data. After posting, the badge provider
 * is asked to refresh.
 */
package com.ixlato.app.enterprise.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.ixlato.app.enterprise.R
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.notifications.analytics.DhNotificationOpenedAnalytic
import com.ixlato.lib.notifications.channels.DhNotificationChannel
import com.ixlato.lib.notifications.channels.DhNotificationChannelMessage
import com.ixlato.lib.notifications.notify.DhBaseNotification

internal class AppLinkPushNotification(context: Context, data: AppLinkPushData) : DhBaseNotification<AppLinkPushData>(context, PushNotificationType.APP_LINK.type, false, data = data) {

    override fun onNotificationPosted(context: Context) {
        // The badge count is refreshed only after the notification is posted, so it can count it.
        getKoin().get<CommonBadgeProvider>().checkForUpdates()
    }

    override fun getAnalyticsEvent(): DhNotificationOpenedAnalytic = data.analytic

    override fun createNotification(context: Context, channelId: String) =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.branding_notification_icon)
            .setColor(ContextCompat.getColor(context, R.color.common_notification_color))
            .setContentTitle(data.subject)
            .setContentText(data.message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setAutoCancel(true)

    override fun getActivityToLaunch(context: Context) = Intent()
        .setData(Uri.parse("${context.getString(R.string.dh_app_linker_scheme)}://${data.appLink}"))

    /**
     * An empty back stack means no parent activities are placed under the launched screen.
     */
    override fun getActivityBackStack(context: Context) = emptyArray<Intent>()

    override fun getChannel(context: Context): DhNotificationChannel = DhNotificationChannelMessage(context)
}
