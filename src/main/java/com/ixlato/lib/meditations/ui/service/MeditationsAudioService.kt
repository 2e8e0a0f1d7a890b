/*
 * Plays a main audio track with an optional looping background track as a started service, driven
 * entirely by intents whose "msg" extra selects the action. A source intent loads the main track
 * and calls prepareAsync. onPrepared then requests audio focus, starts playback, posts a
 * PrepEvent, starts the notification and begins a 100 ms polling loop that posts duration and
 * progress events on Rx2Bus. Play, pause and focus changes act on both players together. destroy
 * tears everything down, either fading the background out after a real completion or releasing it
 * at once. The two players, the current URIs, the focus request and the background volume are
 * state shared by all these callbacks.
 */
package com.ixlato.lib.meditations.ui.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.URLUtil

import androidx.core.app.NotificationManagerCompat

import com.ixlato.lib.audioplayer.DhAudio
import com.ixlato.lib.audioplayer.events.BufferingEvent
import com.ixlato.lib.audioplayer.events.CompletionEvent
import com.ixlato.lib.audioplayer.events.DurationEvent
import com.ixlato.lib.audioplayer.events.PauseEvent
import com.ixlato.lib.audioplayer.events.PlayEvent
import com.ixlato.lib.audioplayer.events.PrepEvent
import com.ixlato.lib.audioplayer.events.ProgressEvent
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.rx2.bus.Rx2Bus

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * Registered as its own completion, prepared, buffering and audio-focus listener, so every player
 * and focus callback arrives at this one instance.
 */
@Suppress("MagicNumber")
class MeditationsAudioService : Service(), OnCompletionListener, OnPreparedListener,
    OnBufferingUpdateListener, OnAudioFocusChangeListener {

    /**
     * Assigned the application context in onCreate and must not be read before it.
     */
    private lateinit var context: Context

    /**
     * Empty means the current main track has no background; null means it is not yet chosen, so
     * the next source intent may set it.
     */
    private var backgroundUri: String? = null
    /**
     * URI of the loaded main track; a source intent carrying a different URI resets both players
     * before loading the new one.
     */
    private var audioUri: String? = null
    /**
     * Sent with every posted event; while it is null, DurationEvent, PrepEvent and notification
     * updates are skipped.
     */
    private var audio: DhAudio? = null

    /**
     * Built lazily by onStartCommand when null and set back to null by destroy, so any later
     * command gets a fresh player.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var backgroundMediaPlayer: MediaPlayer? = null
    /**
     * Acquired once in onCreate and released by destroy only while a main player exists.
     */
    private lateinit var wifiLock: WifiLock
    private lateinit var meditationsNotificationManager: MeditationsNotificationManager

    private var audioManager: AudioManager? = null
    /**
     * Holds the focus request built on Oreo and later so the same object can be abandoned; cleared
     * after abandoning.
     */
    private var audioGainRequest: AudioFocusRequest? = null

    /**
     * Background volume in the range 0 to 1, lowered by the fade-out and put back to 1 when the
     * fade finishes.
     */
    private var backgroundVolume = 1f
    private val handler: Handler = Handler()
    /**
     * Reposts itself every 100 ms, so it keeps running until removeCallbacks is called by destroy,
     * by a track switch or by a remove_callbacks intent.
     */
    private val updateTimeTask: Runnable = object : Runnable {
        override fun run() {
            val duration = mediaPlayer?.duration?.toLong() ?: 0L
            val currentDuration = mediaPlayer?.currentPosition?.toLong() ?: 0L
            // DurationEvent is sent only while the position is within the duration, but the
            // ProgressEvent below is sent on every tick.
            if (currentDuration <= duration) {
                audio?.let {
                    Rx2Bus.getInstance()
                        .post(DurationEvent(it, duration, currentDuration, mediaPlayer?.isPlaying ?: false))
                }
            }
            // Example: a position of 45,000 ms in a 180,000 ms track posts a progress of 25.
            Rx2Bus.getInstance().post(
                ProgressEvent(audio, getProgressPercentage(mediaPlayer?.currentPosition?.toLong() ?: 0L, duration))
            )
            handler.postDelayed(this, 100)
        }
    }

    /**
     * Removing the app's task stops as a non-completed stop, so the background is released at once
     * rather than faded.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        destroy(false)
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        meditationsNotificationManager = MeditationsNotificationManager(context, NotificationManagerCompat.from(context))

        // Lock the Wi-Fi while the service is running
        val wm = context.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // Keeps Wi-Fi awake while the service lives so streamed network URLs keep loading with the
        // screen off.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, TAG).also { it.acquire() }
        audioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
    }

    /** Called when MediaPlayer is ready */
    override fun onPrepared(player: MediaPlayer) {
        // Starts only if focus is granted. Otherwise the prepared player waits for a play intent
        // or an AUDIOFOCUS_GAIN callback to start it through play().
        val audioFocus = audioManager?.requestAudioFocusCompat(this)
        if (audioFocus != null && audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.start().also {
                audio?.let {
                    Rx2Bus.getInstance().post(PrepEvent(it))
                    updateProgressBar()
                    meditationsNotificationManager.start(it, true)
                }
            }
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        Rx2Bus.getInstance().post(BufferingEvent(audio, percent))
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Make sure media player is at end of audio
        if (Math.abs(mp.currentPosition - mp.duration) < 1000) {
            destroy(true)
        }
    }

    @Suppress("ComplexMethod", "LongMethod", "NestedBlockDepth")
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val msg = intent.getStringExtra(EXTRA_MESSAGE)
        // Both players are created on every start command if missing, even one that only stops the
        // service.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().also { player ->
                player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                player.setOnPreparedListener(this)
                player.setOnCompletionListener(this)
                player.setOnBufferingUpdateListener(this)
            }
        }
        if (backgroundMediaPlayer == null) {
            backgroundMediaPlayer = MediaPlayer().also { player ->
                player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                player.isLooping = true
                // Starts as soon as it is prepared, without its own focus request; focus is held
                // on behalf of the main player.
                player.setOnPreparedListener { player.start() }
            }
        }
        when (msg) {
            ACTION_STOP -> {
                destroy(false)
                // Stops this same service, after destroy has released the players and called
                // stopSelf.
                context.stopService(stopIntent(context))
            }
            EXTRA_SOURCE -> {
                val uri = intent.getStringExtra(EXTRA_URI)
                val bgUri = intent.getStringExtra(EXTRA_BG_URI)
                val content: DhAudio?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    content = intent.getParcelableExtra(EXTRA_CONTENT, DhAudio::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    content = intent.getParcelableExtra<Parcelable?>(EXTRA_CONTENT) as? DhAudio
                }
                // With no main track recorded yet, the incoming URI and content are adopted as
                // they are.
                if (DhUtils.isEmpty(audioUri)) {
                    audioUri = uri
                    audio = content
                } else if (!TextUtils.equals(audioUri, uri)) {
                    // Switching tracks stops the polling loop and resets both players to idle so
                    // they accept a new data source. Clearing backgroundUri lets the new intent's
                    // background be adopted.
                    handler.removeCallbacks(updateTimeTask)
                    sendAnalytics(audio)
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                    backgroundMediaPlayer?.stop()
                    backgroundMediaPlayer?.reset()
                    audioUri = uri
                    audio = content
                    backgroundUri = null
                }
                // A track without a background stores "" here, which the network branch below
                // treats as no background.
                if (DhUtils.isEmpty(backgroundUri)) {
                    backgroundUri = bgUri ?: ""
                }
                // A repeat source intent for the track already playing ends here without touching
                // the players.
                if (mediaPlayer?.isPlaying == true) {
                    return START_NOT_STICKY
                }
                try {
                    // The background track is loaded only when the main track is a network URL.
                    if (URLUtil.isNetworkUrl(audioUri)) {
                        mediaPlayer?.setDataSource(audioUri)
                        if (backgroundMediaPlayer != null && !TextUtils.isEmpty(backgroundUri)) {
                            backgroundMediaPlayer?.setDataSource(backgroundUri)
                            backgroundMediaPlayer?.prepareAsync()
                        }
                    } else if (URLUtil.isAssetUrl(audioUri)) {
                        val assetFileName = Uri.parse(audioUri).path?.removePrefix("/android_asset/") ?: ""
                        assets.openFd(assetFileName).use { assetFileDescriptor ->
                            mediaPlayer?.setDataSource(
                                assetFileDescriptor.fileDescriptor,
                                assetFileDescriptor.startOffset,
                                assetFileDescriptor.length
                            )
                        }
                    } else {
                        // Any other URI, such as a content or file URI, is resolved through the
                        // context.
                        mediaPlayer?.setDataSource(context, Uri.parse(audioUri))
                    }
                    // Preparation is asynchronous; playback begins in onPrepared.
                    mediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    // Every exception is caught here; only these four types are logged.
                    when (e) {
                        is IllegalArgumentException,
                        is SecurityException,
                        is IllegalStateException,
                        is IOException ->
                            Timber.e(e, "Error playing media")
                    }
                }
            }
            EXTRA_PROGRESS_CHANGED -> {
                // Re-broadcasts the given value as a ProgressEvent without seeking the player; 0
                // is used when the extra is missing.
                val progress = intent.extras?.getInt(EXTRA_VALUE) ?: 0
                onProgressChanged(progress)
            }
            EXTRA_REMOVE_CALLBACKS -> {
                // Stops only the polling loop; playback continues.
                handler.removeCallbacks(updateTimeTask)
            }
            ACTION_PLAY -> playerPlayClicked()
            ACTION_PAUSE -> pause()
        }
        return START_NOT_STICKY
    }

    /**
     * Toggles on the main player's state; nothing happens while no main player exists.
     */
    private fun playerPlayClicked() {
        mediaPlayer?.let { player ->
            if (player.isPlaying) {
                pause()
            } else {
                play()
            }
        }
    }

    /**
     * Pausing posts a PlayEvent, while play() posts a PauseEvent. Focus is abandoned, so no
     * AUDIOFOCUS_GAIN callback will resume playback later.
     */
    private fun pause() {
        pausePlayers()
        audioManager?.abandonAudioFocusCompat(this)
    }

    private fun pausePlayers() {
        backgroundMediaPlayer?.pause()
        mediaPlayer?.pause()
        audio?.let {
            meditationsNotificationManager.start(it, false)
            Rx2Bus.getInstance().post(PlayEvent(it))
        }
    }

    private fun play() {
        val audioFocus = audioManager?.requestAudioFocusCompat(this)
        // The background player is started before the main one, and neither starts without granted
        // focus.
        if (audioFocus != null && audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            backgroundMediaPlayer?.start()
            mediaPlayer?.start()
            audio?.let {
                meditationsNotificationManager.start(it, true)
                Rx2Bus.getInstance().post(PauseEvent(it))
            }
        }
    }

    private fun getProgressPercentage(currentDuration: Long, totalDuration: Long): Int {
        // Both values are cut to whole seconds first. Example: 45,900 ms of 180,000 ms becomes 45
        // of 180, giving 25.
        val currentSeconds = (currentDuration / 1000).toInt().toLong()
        val totalSeconds = (totalDuration / 1000).toInt().toLong()
        // calculating percentage
        return (currentSeconds.toDouble() / totalSeconds * 100).toInt()
    }

    private fun sendAnalytics(audio: DhAudio?) {
        audio ?: return
        if (DhUtils.isEmpty(audio.id)) {
            return
        }
    }

    /**
     * CompletionEvent is posted before anything is released. Releasing and the Wi-Fi lock happen
     * only while a main player exists, so a second call skips them. stopSelf always runs.
     */
    private fun destroy(completed: Boolean) {
        sendAnalytics(audio)
        Rx2Bus.getInstance().post(CompletionEvent(audio))
        meditationsNotificationManager.cancelAll()
        mediaPlayer?.let {
            handler.removeCallbacks(updateTimeTask)
            it.release()
            mediaPlayer = null
            // After a real completion, the background player and focus are kept for the fade-out,
            // which releases them itself.
            if (completed) {
                startBackgroundFadeOut()
            } else {
                backgroundMediaPlayer?.release()
                backgroundMediaPlayer = null
                audioManager?.abandonAudioFocusCompat(this)
            }
            wifiLock.release()
        }
        stopSelf()
    }

    /** Update timer on seek bar */
    private fun updateProgressBar() {
        // The first tick comes 100 ms after playback starts.
        handler.postDelayed(updateTimeTask, 100)
    }

    private fun onProgressChanged(progress: Int) {
        Rx2Bus.getInstance().post(ProgressEvent(audio, progress))
    }

    override fun onAudioFocusChange(focusState: Int) {
        when (focusState) {
            // Permanent loss tears down as a non-completed stop, with no fade.
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                destroy(false)
            }
            // Ducking is not applied: a duckable loss pauses too.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Lost focus for a short time, but we have to stop playback.
                // We don't release the media player because playback is likely to resume
                pausePlayers()
            }
            // play() requests focus again before starting both players.
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Gained focus, resume playback.
                play()
            }
        }
    }

    /** Request audio focus. */
    private fun AudioManager?.requestAudioFocusCompat(listener: OnAudioFocusChangeListener) =
        if (DhUtils.isOreoOrGreater()) {
            // On Oreo and later, a new request is built on each call and stored for abandoning.
            // With a null AudioManager the result falls back to 0, the value of
            // AUDIOFOCUS_REQUEST_FAILED, so callers never start.
            audioGainRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(listener)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                    .build()
            this?.requestAudioFocus(audioGainRequest!!)
        } else {
            @Suppress("DEPRECATION")
            this?.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } ?: 0

    private fun AudioManager.abandonAudioFocusCompat(listener: OnAudioFocusChangeListener) {
        if (DhUtils.isOreoOrGreater()) {
            // Logs when no stored request exists, as when focus is abandoned before any request,
            // or when the abandon fails. The stored request is cleared either way.
            if (audioGainRequest == null || this.abandonAudioFocusRequest(audioGainRequest!!) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.e("Error abandoning audio focus this was called before requestAudioFocusCompat was called")
            }
            audioGainRequest = null
        } else {
            @Suppress("DEPRECATION")
            this.abandonAudioFocus(listener)
        }
    }

    private fun startBackgroundFadeOut() {
        // Each step lowers the volume by about 0.1667, since 200 / 12 is about 16.67 and times
        // 0.01 gives that step. From 1.0, it takes six or seven 250 ms ticks, about 1.5 to 1.75 s.
        val delta = (200.0f / 12L) * 0.01f
        // A daemon Timer, so the fade is timed on a background thread and does not keep the
        // process alive.
        val timer = Timer(true)
        var finished = false
        val task = object : TimerTask() {
            override fun run() {
                handler.post {
                    if (finished) return@post
                    fadeOutStep(delta)
                    // Once silent, the timer stops, the background player is released, the volume is
                    // reset for the next fade, and the focus kept by destroy(true) is abandoned.
                    if (backgroundVolume <= 0) {
                        finished = true
                        timer.cancel()
                        timer.purge()
                        backgroundMediaPlayer?.stop()
                        backgroundMediaPlayer?.release()
                        backgroundMediaPlayer = null
                        backgroundVolume = 1f
                        audioManager?.abandonAudioFocusCompat(this@MeditationsAudioService)
                    }
                }
            }
        }
        timer.schedule(task, 250L, 250L)
    }

    private fun fadeOutStep(delta: Float) {
        backgroundVolume -= delta
        backgroundMediaPlayer?.setVolume(backgroundVolume, backgroundVolume)
    }

    /**
     * Started-only service; binding returns no binder.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Factory methods that build the intents callers pass to startService; each one sets the "msg"
     * extra that onStartCommand switches on.
     */
    companion object {
        const val TAG = "MeditationsAudioService"

        private const val EXTRA_MESSAGE = "msg"
        private const val EXTRA_URI = "uri"
        private const val EXTRA_CONTENT = "content"
        private const val EXTRA_BG_URI = "bg_uri"
        private const val EXTRA_BG_CONTENT = "bg_content"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_REMOVE_CALLBACKS = "remove_callbacks"
        private const val EXTRA_PROGRESS_CHANGED = "progress_changed"
        private const val EXTRA_VALUE = "val"

        private const val ACTION_PLAY = "play"
        private const val ACTION_PAUSE = "pause"
        private const val ACTION_STOP = "stop"

        @JvmStatic
        fun pauseIntent(context: Context): Intent =
            Intent(context, MeditationsAudioService::class.java).putExtra(EXTRA_MESSAGE, ACTION_PAUSE)

        @JvmStatic
        fun playIntent(context: Context): Intent =
            Intent(context, MeditationsAudioService::class.java).putExtra(EXTRA_MESSAGE, ACTION_PLAY)

        /**
         * Sends no background URI, so the service stores "" and plays the main track alone.
         */
        @JvmStatic
        fun sourceIntent(context: Context, content: DhAudio): Intent =
            Intent(context, MeditationsAudioService::class.java)
                .putExtra(EXTRA_MESSAGE, EXTRA_SOURCE)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_URI, content.uri)

        /**
         * Also sends the background track's URI, which is adopted when the main track is new or no
         * background is set yet.
         */
        @JvmStatic
        fun sourceIntent(context: Context, content: DhAudio, bgContent: DhAudio): Intent =
            Intent(context, MeditationsAudioService::class.java)
                .putExtra(EXTRA_MESSAGE, EXTRA_SOURCE)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_BG_CONTENT, bgContent)
                .putExtra(EXTRA_BG_URI, bgContent.uri)
                .putExtra(EXTRA_URI, content.uri)

        @JvmStatic
        fun stopIntent(context: Context): Intent =
            Intent(context, MeditationsAudioService::class.java).putExtra(EXTRA_MESSAGE, ACTION_STOP)
    }
}
