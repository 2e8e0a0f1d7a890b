/*
 * Runs a started, unbound Android service that plays one audio source at a time through a single
 * MediaPlayer and reports its state on Rx2Bus. Callers build intents with the companion factories,
 * and each intent carries a message string under EXTRA_MESSAGE that onStartCommand routes to
 * source, play, pause, skip, seek, progress or stop handling. A source intent sets the data source
 * and prepares asynchronously. onPrepared then starts playback and schedules updateTimeTask, which
 * reposts itself every second on a background HandlerThread to publish duration and progress
 * events. Play and pause request and abandon audio focus; a transient focus loss pauses but keeps
 * focus, and a gain plays again. destroyPlayback() is the single teardown path: it sends
 * analytics, posts completion, clears notifications, releases the player, the wifi lock and audio
 * focus, then stops the service.
 */
package com.ixlato.lib.audioplayer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.net.Uri
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.audioplayer.analytics.DhAudioListenedAnalytic
import com.ixlato.lib.audioplayer.events.BufferingEvent
import com.ixlato.lib.audioplayer.events.CompletionEvent
import com.ixlato.lib.audioplayer.events.DurationEvent
import com.ixlato.lib.audioplayer.events.PauseEvent
import com.ixlato.lib.audioplayer.events.PlayEvent
import com.ixlato.lib.audioplayer.events.PrepEvent
import com.ixlato.lib.audioplayer.events.ProgressEvent
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.rx2.bus.Rx2Bus
import timber.log.Timber
import java.io.IOException

/**
 * Implements the player and focus listener interfaces itself, so it can pass this to MediaPlayer
 * and AudioManager; the fields below hold the state of the one current source.
 */
class DhAudioPlaybackService :
    Service(),
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    OnBufferingUpdateListener,
    OnAudioFocusChangeListener {

    // Bind unused
    override fun onBind(intent: Intent): IBinder? {
        // With no binder, clients cannot bind, so all control arrives through startService intents
        // built by the companion factories.
        return null
    }

    /**
     * Set to applicationContext in onCreate; being lateinit, any use before onCreate throws.
     */
    private lateinit var context: Context
    /**
     * Acquired once in onCreate and released only by destroy, and only when a player still exists.
     */
    private lateinit var wifiLock: WifiLock
    /**
     * Null before the first start command and after destroy; onStartCommand creates a fresh player
     * whenever it finds null.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var notificationManager: DhAudioNotificationManager
    /**
     * Keeps the exact AudioFocusRequest object from the last request, because
     * abandonAudioFocusRequest must be given that same object.
     */
    private var audioGainRequest: AudioFocusRequest? = null
    private var audioManager: AudioManager? = null
    /**
     * These seconds go only to the notification controls; the skip intents carry milliseconds.
     */
    private val skipBackSeconds = 10
    private val skipForwardsSeconds = 10

    /**
     * Started during field initialization so that its looper exists when the handler below is
     * built; the declaration order matters.
     */
    private val bgThread = HandlerThread(BG_THREAD).apply {
        start()
    }
    /**
     * updateTimeTask runs on bgThread through this handler, not on the main thread.
     */
    private val handler = Handler(bgThread.looper)

    // Removing the task from recents tears the playback down
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        destroyPlayback()
    }

    override fun onCreate() {
        super.onCreate()

        // Get context we pass this around
        context = applicationContext

        val notificationCompat = NotificationManagerCompat.from(context)
        notificationManager = DhAudioNotificationManager(context, notificationCompat)

        // This allows streaming
        val wifiManager = context.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // A full high-performance lock keeps the Wi-Fi radio active while it is held, so a network
        // stream keeps buffering.
        val wifiMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF
        wifiLock = wifiManager.createWifiLock(wifiMode, TAG)
        wifiLock.acquire()

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onDestroy() {
        bgThread.quitSafely()
        super.onDestroy()
    }

    /**
     * Called once prepareAsync finishes; if audio is null nothing happens and playback never
     * starts, and otherwise the toggle sees a stopped player and goes through play(), which
     * requests focus.
     */
    override fun onPrepared(mp: MediaPlayer) {
        audio?.let {
            Rx2Bus.getInstance().post(PrepEvent(audio = it))
            playerPlayClicked()

            // Update the progress bar
            updateProgressBar()
        }
    }

    /**
     * percent is the buffered share of the stream; audio may be null here, unlike in most other
     * events.
     */
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        Rx2Bus.getInstance().post(
            BufferingEvent(
                audio = audio,
                percent = percent,
            ),
        )
    }

    /**
     * Teardown happens only when the position has reached the duration; otherwise the service
     * stays alive with the player in place.
     */
    override fun onCompletion(mp: MediaPlayer) {
        if (mp.currentPosition >= mp.duration) {
            destroyPlayback()
        }
    }

    /**
     * audio and audioUri describe the current source; an empty audioUri means no source has been
     * set yet.
     */
    private var audio: DhAudio? = null
    private var audioUri: String? = null

    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int,
    ): Int {
        // The message selects the branch below; an intent without one only makes sure a player
        // exists.
        val msg = intent.getStringExtra(EXTRA_MESSAGE)

        // Creating the player lazily lets the service accept new commands after destroy has
        // released and nulled the previous player.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // Media attributes for streaming
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
            // Listen for player callbacks
            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            mediaPlayer?.setOnBufferingUpdateListener(this)
        }

        if (msg != null) {
            when (msg) {
                EXTRA_SOURCE -> {
                    val uri = intent.getStringExtra(EXTRA_URI)

                    // Hold reference for notifications
                    val audioStuff = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(
                            EXTRA_CONTENT,
                            DhAudio::class.java,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<Parcelable>(EXTRA_CONTENT) as? DhAudio
                    }

                    // The first source is just stored; the player is still idle, so it needs no
                    // stop or reset.
                    if (DhUtils.isEmpty(audioUri)) {
                        audioUri = uri
                        audio = audioStuff
                    } else {
                        // TextUtils.equals treats two nulls as equal; the same uri keeps the
                        // current player state and stored audio.
                        if (!TextUtils.equals(audioUri, uri)) {
                            // We must track this or else we will run multiple timers
                            handler.removeCallbacks(updateTimeTask)

                            // Send analytics - we want to send even if they switch from audio
                            sendAnalytics(audio)

                            // Stop the current playback
                            mediaPlayer?.stop()

                            // may have to do this on some devices
                            mediaPlayer?.reset()

                            // Switch to the new source
                            audioUri = uri
                            audio = audioStuff
                        }
                    }

                    // Player stuff at this point below doesn't really apply if we are already playing
                    if (mediaPlayer?.isPlaying == true) {
                        // A repeated source intent for audio that is already playing returns here,
                        // so playback is not restarted.
                        return START_NOT_STICKY
                    }

                    try {
                        if (URLUtil.isNetworkUrl(audioUri)) {
                            mediaPlayer?.setDataSource(audioUri)
                        } else if (URLUtil.isAssetUrl(audioUri)) {
                            // Only the last path segment is used as the asset name
                            val assetName = Uri.parse(audioUri).lastPathSegment ?: ""
                            // openFd throws a FileNotFoundException, which is an IOException, when
                            // the asset is stored compressed or is missing; the catch below
                            // handles it.
                            val assetFileDescriptor = assets.openFd(assetName)

                            // TODO - seems you need an asset file descriptor to also send in offsets
                            // check to make sure these match with tests for things like skip back and
                            // logic that will fire from this component
                            assetFileDescriptor.use {
                                mediaPlayer?.setDataSource(
                                    assetFileDescriptor.fileDescriptor,
                                    assetFileDescriptor.startOffset,
                                    assetFileDescriptor.length,
                                )
                            }
                        } else {
                            val uri = Uri.parse(audioUri)
                            mediaPlayer?.setDataSource(context, uri)
                        }

                        // Prepare asynchronously; playback starts in onPrepared
                        mediaPlayer?.prepareAsync()
                    } catch (e: Exception) {
                        // Any exception is caught here so a bad source does not escape
                        // onStartCommand; only these four kinds are logged.
                        if (e is IllegalArgumentException ||
                            e is SecurityException ||
                            e is IllegalStateException ||
                            e is IOException
                        ) {
                            Timber.e(e, "Error playing media")
                        }
                    }
                }

                EXTRA_PROGRESS_CHANGED -> {
                    // Bundle.getInt yields 0 when the key is absent, and a missing bundle also
                    // gives 0.
                    val value = intent.extras?.getInt(EXTRA_VALUE) ?: 0
                    // The value is only relayed as a ProgressEvent; the player position is not
                    // changed.
                    onProgressChanged(progress = value)
                }

                ACTION_FORWARD -> {
                    // Milliseconds, because forwardIntent multiplies its seconds by 1000.
                    val value = intent.extras?.getInt(EXTRA_VALUE) ?: 0
                    playerForwardClicked(value)
                }

                ACTION_BACK -> {
                    val value = intent.extras?.getInt(EXTRA_VALUE) ?: 0
                    playerBackClicked(value)
                }

                ACTION_PLAY -> {
                    playerPlayClicked()
                }

                ACTION_SEEK -> {
                    // A percentage from 0 to 100, converted to milliseconds inside seek.
                    val value = intent.extras?.getInt(EXTRA_VALUE) ?: 0
                    seek(value)
                }

                ACTION_STOP -> {
                    // Teardown runs first so the analytic reads the live position before the
                    // player is released.
                    destroyPlayback()
                    context.stopService(stopIntent(context))
                }

                ACTION_PAUSE -> {
                    pause()
                }

                EXTRA_REMOVE_CALLBACKS -> {
                    // Stop the progress updates
                    handler.removeCallbacks(updateTimeTask)
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * value is in milliseconds; with the position at 4000 and a value of 10000, 4000 - 10000 =
     * -6000 is below 0, so it seeks to 0.
     */
    private fun playerBackClicked(value: Int) {
        mediaPlayer?.let {
            if (it.currentPosition - value >= 0) {
                it.seekTo(it.currentPosition - value)
            } else {
                // They are trying to send us out of bounds just go to 0
                it.seekTo(0)
            }
        }
    }

    /**
     * With a duration of 180000, a position of 175000 and a value of 10000, 185000 exceeds the
     * duration, so it seeks to 180000.
     */
    private fun playerForwardClicked(value: Int) {
        mediaPlayer?.let {
            if (it.currentPosition + value <= it.duration) {
                it.seekTo(it.currentPosition + value)
            } else {
                // They are trying to send us out of bounds just end this
                it.seekTo(it.duration)
            }
        }
    }

    // ====================================================================== TODO move to media session eventually
    private fun playerPlayClicked() {
        // The pausing side goes through pause(), with its notification update, UI event and focus
        // release.
        mediaPlayer?.let {
            if (it.isPlaying) {
                pause()
            } else {
                play()
            }
        }
    }

    /**
     * Pauses, refreshes the notification and UI controls, then gives up audio focus so other apps
     * can play.
     */
    private fun pause() {
        pauseKeepingFocus()

        audioManager?.let {
            abandonAudioFocusCompat(it, this)
        }
    }

    /**
     * Pauses and refreshes the notification and UI controls without giving up audio focus.
     */
    private fun pauseKeepingFocus() {
        mediaPlayer?.pause()

        audio?.let { audio ->
            // Update notification immediately - for controls
            notificationManager.start(
                audio,
                false,
                skipBackSeconds,
                skipForwardsSeconds,
            )
            // Update UI - for controls
            Rx2Bus.getInstance().post(PlayEvent(audio))
        }
    }

    /**
     * Playback starts only when focus is granted; a null audioManager gives a null result, and a
     * failed or delayed grant matches no branch, so the player stays stopped.
     */
    private fun play() {
        val focusRequest = audioManager?.let {
            requestAudioFocusCompat(it, this)
        }

        when (focusRequest) {
            AUDIOFOCUS_REQUEST_GRANTED -> {
                mediaPlayer?.start()

                audio?.let { audio ->
                    // Update notification immediately - for controls
                    notificationManager.start(
                        audio,
                        true,
                        skipBackSeconds,
                        skipForwardsSeconds,
                    )
                    // Update UI - for controls
                    Rx2Bus.getInstance().post(PauseEvent(audio))
                }
            }
        }
    }
    // ====================================================================== TODO move to media session eventually

    private fun getProgressPercentage(currentDuration: Long, totalDuration: Long): Int {
        // Both values are cut to whole seconds first: 65400 and 185500 ms give 65 / 185 = 0.351,
        // and 0.351 * 100 = 35. A zero total gives 0.0 / 0.0 = NaN, which toInt turns into 0.
        val currentSeconds = (currentDuration / 1000).toInt().toDouble()
        val totalSeconds = (totalDuration / 1000).toInt().toDouble()
        return ((currentSeconds / totalSeconds) * 100).toInt()
    }

    /**
     * The listened time is the player's current position, so this must run before the player is
     * stopped, reset or released.
     */
    private fun sendAnalytics(audio: DhAudio?) {
        // Don't send analytics without audio
        audio ?: return

        // Audio without an id is not reported.
        if (DhUtils.isEmpty(audio.id)) {
            return
        }

        DhTrackerSingleton.sendEvent(
            DhAudioListenedAnalytic(
                audio = audio,
                elapsedTimeSec = (mediaPlayer?.currentPosition ?: 0) / 1000L,
            ),
        )
    }

    /**
     * The order matters: analytics read the live position, pending ticks are removed before the
     * player is released and nulled, and a second call finds a null player, so the wifi lock is
     * released only once.
     */
    private fun destroyPlayback() {
        sendAnalytics(audio)

        // Let listeners know the audio is completed
        Rx2Bus.getInstance().post(CompletionEvent(audio = audio))

        // Remove notifications
        notificationManager.cancelAll()

        synchronized(this) {
            mediaPlayer?.let {
                // We must track this or else we will run multiple timers
                handler.removeCallbacks(updateTimeTask)

                it.release()

                mediaPlayer = null

                // Release the wifi lock
                wifiLock.release()
            }
        }

        audioManager?.let {
            abandonAudioFocusCompat(it, this)
        }

        stopSelf()
    }

    /**
     * Publishes a DurationEvent and a ProgressEvent, then reposts itself after 1000 ms, so it
     * keeps running until removeCallbacks clears it or the player is gone; each extra post starts
     * another parallel chain.
     */
    private val updateTimeTask: Runnable = object : Runnable {
        override fun run() {
            synchronized(this@DhAudioPlaybackService) {
                // With no player the chain ends here without reposting.
                mediaPlayer ?: return
                val totalDuration = mediaPlayer?.duration?.toLong() ?: 0L
                val currentDuration = mediaPlayer?.currentPosition?.toLong() ?: 0L

                // This is so we don't have half baked events come in
                if (currentDuration <= totalDuration) {
                    audio?.let {
                        Rx2Bus.getInstance().post(
                            DurationEvent(
                                audio = it,
                                total = totalDuration,
                                current = currentDuration,
                                isPlaying = mediaPlayer?.isPlaying ?: false,
                            ),
                        )
                    }
                }

                // Reads the position a second time rather than reusing currentDuration, then converts
                // it to whole-percent progress.
                val percentage = getProgressPercentage(
                    currentDuration = mediaPlayer?.currentPosition?.toLong() ?: 0L,
                    totalDuration = totalDuration,
                )

                // Post progress percentage
                Rx2Bus.getInstance().post(
                    ProgressEvent(
                        audio = audio,
                        progress = percentage,
                    ),
                )

                // Running this thread here
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Update progress bar immediately
     */
    private fun updateProgressBar() {
        // Starts a tick chain after 100 ms; callers clear pending ticks first, or two chains would
        // post events twice per second.
        handler.postDelayed(updateTimeTask, 100)
    }

    /**
     * When user starts moving the progress handler
     */
    private fun seek(seekProgressPercentage: Int) {
        // Stops the ticks so they cannot report the old position mid-seek; updateProgressBar
        // restarts them below, even when there is no player.
        mediaPlayer?.let {
            // Remove message handler from updating progress bar
            handler.removeCallbacks(updateTimeTask)

            val totalDuration = it.duration
            // The percentage becomes milliseconds through progressToTimer, for example 50 percent
            // of 185500 gives 92000.
            val currentDuration = progressToTimer(seekProgressPercentage, totalDuration)

            // forward or backward to certain seconds
            if (seekProgressPercentage + currentDuration <= totalDuration) {
                it.seekTo(currentDuration)
            } else {
                // They are trying to send us out of bounds just end this
                it.seekTo(totalDuration)
            }
        }

        // update timer progress again
        updateProgressBar()
    }

    /**
     * On progress changes - manually updating UI for non-interaction
     *
     * @param progress
     */
    private fun onProgressChanged(progress: Int) {
        Rx2Bus.getInstance().post(ProgressEvent(audio, progress))
    }

    /**
     * Convert percentage progress to timer duration
     */
    private fun progressToTimer(progress: Int, totalDuration: Int): Int {
        // The total is cut to whole seconds first: 185500 / 1000 = 185, 185 * 0.5 = 92.5, which
        // truncates to 92, giving 92000 ms.
        val currentDuration = totalDuration / 1000 * (progress.toDouble() / 100)
        return currentDuration.toInt() * 1000
    }

    // ====================================================================== TODO move to media session eventually

    /**
     * Handle navigation out or back in
     *
     * @param focusChange
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Transient losses pause but keep focus, so the gain callback can arrive; a gain resumes
        // through play(), which requests focus again; a permanent loss tears down the whole
        // service.
        when (focusChange) {
            AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AUDIOFOCUS_LOSS_TRANSIENT,
            -> {
                // we lost focus, but can duck/pause back
                pauseKeepingFocus()
            }

            AUDIOFOCUS_GAIN -> play()
            AUDIOFOCUS_LOSS -> {
                // we lost focus permanently
                destroyPlayback()
            }
        }
    }

    /**
     * Returns the AudioManager result code, which play() compares with AUDIOFOCUS_REQUEST_GRANTED.
     */
    private fun requestAudioFocusCompat(
        audioManager: AudioManager,
        listener: OnAudioFocusChangeListener,
    ): Int {
        val requestAudioFocusCompat: Int
        if (DhUtils.isOreoOrGreater()) {
            // A new request is built on every call and stored, so the next abandon can pass the
            // same object.
            audioGainRequest = AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(listener)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build(),
                )
                .build()
            requestAudioFocusCompat = audioManager.requestAudioFocus(audioGainRequest!!)
        } else {
            // The listener-based call used where AudioFocusRequest, added in API 26, is not used.
            requestAudioFocusCompat = audioManager.requestAudioFocus(
                listener,
                AudioManager.STREAM_MUSIC,
                AUDIOFOCUS_GAIN,
            )
        }
        return requestAudioFocusCompat
    }

    private fun abandonAudioFocusCompat(
        audioManager: AudioManager,
        listener: OnAudioFocusChangeListener,
    ) {
        // Logs when no stored request exists, such as a second abandon after pause, or when the
        // abandon fails, then clears the field so the next play builds a new request.
        if (DhUtils.isOreoOrGreater()) {
            if (audioGainRequest == null ||
                audioManager.abandonAudioFocusRequest(audioGainRequest!!) != AUDIOFOCUS_REQUEST_GRANTED
            ) {
                Timber.e("Error abandoning audio focus this was called before requestAudioFocusCompat was called")
            }
            audioGainRequest = null
        } else {
            // The pre-Oreo abandon identifies the focus holder by the listener, which is always
            // this service.
            audioManager.abandonAudioFocus(listener)
        }
    }

    // ====================================================================== TODO move to media session eventually

    companion object {
        /**
         * Also used as the wifi lock's tag.
         */
        const val TAG = "DhAudioPlaybackService"
        private const val BG_THREAD = "DhAudioPlaybackServiceTHREAD"
        /**
         * The EXTRA_ constants are intent keys, except for EXTRA_SOURCE, EXTRA_PROGRESS_CHANGED
         * and EXTRA_REMOVE_CALLBACKS, which are stored under EXTRA_MESSAGE as values, like the
         * ACTION_ constants; an unknown message matches no branch and does nothing.
         */
        private const val EXTRA_CONTENT = "content"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_MESSAGE = "msg"
        private const val EXTRA_PROGRESS_CHANGED = "progress_changed"
        private const val EXTRA_REMOVE_CALLBACKS = "remove_callbacks"
        private const val EXTRA_URI = "uri"
        private const val EXTRA_VALUE = "val"
        private const val ACTION_FORWARD = "forward"
        private const val ACTION_BACK = "back"
        private const val ACTION_STOP = "stop"
        private const val ACTION_PAUSE = "pause"

        /**
         * Public communication into service
         */
        @JvmStatic
        fun sourceIntent(context: Context, content: DhAudio): Intent {
            // The uri travels separately from the DhAudio parcel; onStartCommand compares it with
            // the current audioUri and keeps the parcel for notifications, events and analytics.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, EXTRA_SOURCE)
                .putExtra(EXTRA_CONTENT, content as Parcelable)
                .putExtra(EXTRA_URI, content.uri)
        }

        @JvmStatic
        fun forwardIntent(context: Context, skipForwardsSeconds: Int): Intent {
            // Seconds become milliseconds here, which is the unit the skip handlers expect.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_FORWARD)
                .putExtra(EXTRA_VALUE, skipForwardsSeconds * 1000)
        }

        @JvmStatic
        fun playIntent(context: Context): Intent {
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_PLAY)
        }

        @JvmStatic
        fun backIntent(context: Context, skipBackSeconds: Int): Intent {
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_BACK)
                .putExtra(EXTRA_VALUE, skipBackSeconds * 1000)
        }

        @JvmStatic
        fun callbackIntent(context: Context): Intent {
            // Clears only the pending progress ticks; playback itself is not affected.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, EXTRA_REMOVE_CALLBACKS)
        }

        @JvmStatic
        fun progressIntent(context: Context, value: Int): Intent {
            // value is a progress percentage, relayed as a ProgressEvent without moving the
            // player.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, EXTRA_PROGRESS_CHANGED)
                .putExtra(EXTRA_VALUE, value)
        }

        @JvmStatic
        fun seekIntent(context: Context, value: Int): Intent {
            // value is a percentage from 0 to 100 that seek converts into a position.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_SEEK)
                .putExtra(EXTRA_VALUE, value)
        }

        private const val ACTION_SEEK = "seek"
        private const val ACTION_PLAY = "play"

        @JvmStatic
        fun stopIntent(context: Context): Intent {
            // Handled by destroy, which ends playback, sends analytics and stops the service.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_STOP)
        }

        @JvmStatic
        fun pauseIntent(context: Context): Intent {
            // Goes through pause(), which also releases audio focus.
            return Intent(context, DhAudioPlaybackService::class.java)
                .putExtra(EXTRA_MESSAGE, ACTION_PAUSE)
        }
    }
}
