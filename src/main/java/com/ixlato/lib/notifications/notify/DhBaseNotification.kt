/*
 * Posts a notification of a given type and data unless the same pair is already held in the shared
 * notifications singleton. The pair is recorded first, then the subclass supplies the channel and
 * builder. The base attaches a click broadcast and a delete service intent, posts the
 * notification, and on Oreo or later starts the sound service when a custom sound is set. Both
 * pending intents carry the same DhDismissData, so the click and delete paths report the same type
 * and data. cancelAll removes the posted notification and the singleton entries for the type.
 */
package com.ixlato.lib.notifications.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Parcelable

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.notifications.DhNotificationsSingleton
import com.ixlato.lib.notifications.analytics.DhNotificationOpenedAnalytic
import com.ixlato.lib.notifications.channels.DhNotificationChannel
import com.ixlato.lib.notifications.dismiss.DhDismissData
import com.ixlato.lib.notifications.dismiss.DhNotificationsDismissService

import timber.log.Timber

internal abstract class DhBaseNotification<T : Parcelable>(protected val context: Context,
                                                           protected val type: String,
                                                           protected val batched: Boolean,
                                                           val data: T,
                                                           protected val customSound: Uri? = null) {
    protected val singleton = DhNotificationsSingleton
    protected val notificationManager = NotificationManagerCompat.from(context)

    /**
     * Also the base for the pending intent request codes: the click intent uses requestCode - 1
     * and the delete intent requestCode + 1, so the two never share a code for one type.
     */
    open val requestCode = type.hashCode()
    private val dismissData = DhDismissData(type, data, batched)

    open fun cancelAll() {
        notificationManager.cancel(notificationId)
        singleton.removeAll(type)
    }

    /**
     * Defaults to the same hash as requestCode, so every send of one type posts under one id and
     * replaces the notification already shown for that type.
     */
    open val notificationId: Int = type.hashCode()

    protected abstract fun getChannel(context: Context): DhNotificationChannel
    protected abstract fun createNotification(context: Context, channelId: String): NotificationCompat.Builder
    protected abstract fun onNotificationPosted(context: Context)
    protected abstract fun getActivityToLaunch(context: Context): Intent
    protected abstract fun getActivityBackStack(context: Context): Array<Intent>
    protected abstract fun getAnalyticsEvent(): DhNotificationOpenedAnalytic

    fun send() {
        // When the type and data are already recorded, nothing is posted, no sound is started and
        // onNotificationPosted is not called.
        if (isDuplicateNotification()) {
            Timber.d("Notification type: $type data: $data already exists, no new notification created")
        } else {
            // Recorded before building, so a later send with equal type and data is caught by
            // isDuplicateNotification.
            singleton.add(type, data)
            val notificationId: Int = notificationId
            val channel: DhNotificationChannel = getChannel(context)

            val notificationBuilder: NotificationCompat.Builder = createNotification(context, channel.channelId)
                .setContentIntent(getContentIntent())
                .setDeleteIntent(getDeleteIntent())

            if (customSound != null && !DhUtils.isOreoOrGreater()) {
                // Before Oreo the custom sound is played by the notification itself
                notificationBuilder.setSound(customSound, AudioManager.STREAM_NOTIFICATION)
            } else {
                // Oreo and higher play the custom sound through the DhNotificationsSoundService / MediaPlayer impl
                notificationBuilder.setSound(null)
                Timber.d("Setting sound to play from the DhNotificationsSoundService")
            }
            val notification: Notification = notificationBuilder.build()

            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManager.notify(notificationId, notification)

            // Started only after notify and only on Oreo or later, matching the branch above that
            // cleared the builder's own sound.
            if (customSound != null && DhUtils.isOreoOrGreater()) {
                DhNotificationsSoundService.startPlayingSound(context, customSound)
            }
            onNotificationPosted(context)
        }
    }

    protected open fun isDuplicateNotification(): Boolean {
        return singleton.exists(type, data)
    }

    private fun getContentIntent(): PendingIntent {
        val broadcastIntent = DhNotificationsClickedReceiver.getBroadcastIntent(context,
            getActivityToLaunch(context),
            getActivityBackStack(context),
            dismissData,
            getAnalyticsEvent())

        // FLAG_CANCEL_CURRENT drops any earlier click intent with this request code, so the extras
        // just built (launch intent, back stack, dismiss data, analytics) are the ones delivered.
        return PendingIntent.getBroadcast(context,
            requestCode - 1,
            broadcastIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getDeleteIntent(): PendingIntent {
        // FLAG_UPDATE_CURRENT keeps an existing pending intent for this code but replaces its
        // extras with the current dismiss data.
        return PendingIntent.getService(
            context,
            requestCode + 1,
            DhNotificationsDismissService.getLaunchIntent(context, dismissData),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    protected val applicationName: String
        protected get() {
            // Resolves the app label through its resource id, so the text follows the current
            // resources and locale.
            return context.getString(context.applicationInfo.labelRes)
        }

    protected fun cleanNotificationText(notificationText: String): String {
        // Parses HTML through DhUtils.fromHtml, turns an escaped \' into a plain apostrophe and
        // trims; for example "<b>Don\'t</b> " becomes "Don't".
        return DhUtils.fromHtml(notificationText).toString().replace("\\'", "'").trim()
    }

}
