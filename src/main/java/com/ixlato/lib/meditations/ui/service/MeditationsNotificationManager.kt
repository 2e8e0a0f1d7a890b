/*
 * Posts and removes the single media-style notification for meditation playback. start builds a
 * play or pause control that sends a service intent to MeditationsAudioService, plus a close
 * broadcast to MeditationsNotificationClosedReceiver, and posts the result under one fixed id.
 * cancelAll removes that same id. The title comes from the audio and falls back to the app label,
 * and the app icon becomes the large icon when it can be read as a bitmap.
 */
package com.ixlato.lib.meditations.ui.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.media.session.MediaSessionCompat

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ixlato.lib.audioplayer.DhAudio
import com.ixlato.lib.meditations.R
import com.ixlato.lib.notifications.channels.DhNotificationChannelAudio

internal class MeditationsNotificationManager constructor(private val context: Context,
                                                          private val notificationManager: NotificationManagerCompat) {

    private var mediaSession: MediaSessionCompat? = null

    fun start(audio: DhAudio,
              isPlaying: Boolean) {

        // The different actions make the two intents unequal under Intent.filterEquals, so they
        // stay separate PendingIntents even though both use request code 1.
        val playIntent =
                MeditationsAudioService.playIntent(context).setAction("Play")
        val pauseIntent =
                MeditationsAudioService.pauseIntent(context).setAction("Pause")

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for an equal intent, so each call
        // to start issues a fresh one.
        val playPendingIntent =
                PendingIntent.getService(context, 1, playIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val pausePendingIntent =
                PendingIntent.getService(context, 1, pauseIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val closePendingIntent = PendingIntent.getBroadcast(context, 1,
                MeditationsNotificationClosedReceiver.getLaunchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val title = audio.title

        // Only one transport button is shown: pause while playing and play while paused, so
        // tapping it always asks for the opposite state.
        val action = when (isPlaying) {

            true -> NotificationCompat.Action.Builder(R.drawable.dh_audio_player_btn_podcast_pause_32dp,
                    null as CharSequence?,
                    pausePendingIntent).build()
            false -> NotificationCompat.Action.Builder(R.drawable.dh_audio_player_btn_podcast_play_32dp,
                    null as CharSequence?,
                    playPendingIntent).build()
        }
        // A null or empty title falls back to the app label: a title of "" shows the application
        // name, and "Breathing" stays "Breathing".
        val contentTitle = when (title?.isNotEmpty()) {
            true -> title
            false, null -> applicationName
        }

        val mediaSession = this.mediaSession
                ?: MediaSessionCompat(context, "MeditationsAudioService").also { this.mediaSession = it }
        val channelId = DhNotificationChannelAudio(context).channelId
        // Index 0 in the compact view is the single play/pause action. The cancel button and
        // swiping the notification away (the delete intent) both send the close broadcast, which
        // stops the service.
        val builder = NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.dh_audio_player_notification_color))
                .addAction(action)
                .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(closePendingIntent)
                        .setMediaSession(mediaSession.sessionToken))
                .setContentTitle(contentTitle)
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDeleteIntent(closePendingIntent)
                .extend(NotificationCompat.WearableExtender().addAction(action))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setCategory(Notification.CATEGORY_TRANSPORT)

        // The large icon is set only when the app icon could be read as a bitmap.
        applicationIcon?.also { builder.setLargeIcon(it) }

        @DrawableRes val iconResId = R.drawable.dh_audio_player_btn_play_128dp
        builder.setSmallIcon(iconResId)

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    private val applicationName: String
        get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun cancelAll() {

        notificationManager.cancel(NOTIFICATION_ID)
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Returns null when the package is not found or its icon is not a BitmapDrawable; both
     * exceptions are swallowed.
     */
    private val applicationIcon: Bitmap?
        get() {
            try {
                val drawable = context.packageManager
                        .getApplicationIcon(context.packageName) as BitmapDrawable
                return drawable.bitmap
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: ClassCastException) {
            }

            return null
        }

    companion object {
        const val TAG = "NotificationManager"

        /**
         * notify and cancel use this same id, so cancelAll removes the notification that start
         * posted.
         */
        private const val NOTIFICATION_ID = -1165617118
    }
}
