/*
 * Plays a notification sound through MediaPlayer rather than through the notification itself.
 * startPlayingSound and stopPlayingSound send start or stop actions to the service. On start,
 * onStartCommand loads the Uri into a MediaPlayer held by the service, prepares it asynchronously
 * and starts it once it is ready. The service stops itself when playback completes, when loading
 * fails, or on any stop or unknown action.
 */
package com.ixlato.lib.notifications.notify

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.Parcelable

internal class DhNotificationsSoundService : Service() {
    private var mediaPlayer: MediaPlayer? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val action = intent.action
        if (action == ACTION_START) {
            // A missing or non-Uri extra throws, because ACTION_START needs a sound to play.
            val soundUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra<Uri>(EXTRA_SOUND_URI, Uri::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(EXTRA_SOUND_URI) as? Uri
            } ?: throw IllegalArgumentException("Error need to pass in a sound Uri to start the sound")
            startSound(soundUri)
        } else if (action == ACTION_STOP) {
            stopSound()
        } else {
            stopSound()
        }

        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY
    }

    private fun startSound(soundUri: Uri) {
        // The player and its listeners are created only while no player exists, then reused until
        // the player is released and the field cleared.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setAudioAttributes(AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build())

            mediaPlayer!!.setOnPreparedListener { player: MediaPlayer -> player.start() }
            mediaPlayer!!.setOnCompletionListener { mediaPlayer: MediaPlayer? -> cleanup() }
        }

        // Any exception while setting the source or starting preparation stops the service without
        // playing anything.
        try {
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(this, soundUri)
            mediaPlayer!!.prepareAsync()
        } catch (exception: Exception) {
            cleanup()
        }
    }

    private fun stopSound() {
        // The player is released and the field cleared, so the next start builds a new player.
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = null
        cleanup()
    }

    private fun cleanup() {
        mediaPlayer?.release()
        mediaPlayer = null
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val EXTRA_SOUND_URI = "extra_sound_uri"
        private const val ACTION_START = "action_start_playback"
        private const val ACTION_STOP = "action_stop_playback"

        @JvmStatic
        fun startPlayingSound(context: Context, uri: Uri) {
            context.startService(Intent(context,
                DhNotificationsSoundService::class.java)
                .putExtra(EXTRA_SOUND_URI, uri)
                .setAction(ACTION_START))
        }

        @JvmStatic
        fun stopPlayingSound(context: Context) {
            context.startService(Intent(context, DhNotificationsSoundService::class.java)
                .setAction(ACTION_STOP))
        }
    }
}
