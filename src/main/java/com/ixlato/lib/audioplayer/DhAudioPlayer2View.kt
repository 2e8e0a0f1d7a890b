/*
 * A compound Android view that shows audio controls (skip back, play/pause, skip forward, a seek
 * bar, time labels, a loading spinner, a header and a title) and drives DhAudioPlaybackService by
 * sending it intents. While attached to a window, it subscribes to the shared Rx2Bus for audio
 * events. An event updates the controls only when it refers to the audio given to setPlayer;
 * otherwise the view is disabled and isServiceRunning is cleared. Clicks and seek-bar drags become
 * service intents. Every handled event is also passed on to the optional EventListener, whether or
 * not it matched.
 */
package com.ixlato.lib.audioplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.ixlato.lib.audioplayer.events.AudioBaseEvent
import com.ixlato.lib.audioplayer.events.BufferingEvent
import com.ixlato.lib.audioplayer.events.CompletionEvent
import com.ixlato.lib.audioplayer.events.DurationEvent
import com.ixlato.lib.audioplayer.events.PauseEvent
import com.ixlato.lib.audioplayer.events.PlayEvent
import com.ixlato.lib.audioplayer.events.PrepEvent
import com.ixlato.lib.audioplayer.events.ProgressEvent
import com.ixlato.lib.rx2.bus.Rx2Bus

import io.reactivex.disposables.Disposable

import timber.log.Timber

class DhAudioPlayer2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, 0), SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * This is the number of seconds passed to backIntent. It can be changed through
     * setSkipBackSeconds and is read on each click.
     */
    private var skipBackSeconds = 10

    private var skipForwardSeconds = 10

    /**
     * Each lazy lookup runs on first access, so it must come after the inflate call in init. The
     * NONE mode skips locking, so these fields should only be touched from the thread that runs
     * init.
     */
    private val dhAudioPlayerViewIvSkipBack: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.dhAudioPlayerViewIvSkipBack)!! }

    private val dhAudioPlayerViewIvPlay: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.dhAudioPlayerViewIvPlay)!! }

    private val dhAudioPlayerViewIvSkipForward: ImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.dhAudioPlayerViewIvSkipForward)!! }

    private val dhAudioPlayerViewTvTotalDuration: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.dhAudioPlayerViewTvTotalDuration)!! }

    private val dhAudioPlayerViewTvCurrentDuration: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.dhAudioPlayerViewTvCurrentDuration)!! }

    private val dhAudioPlayerViewSeekBarProgress: SeekBar by lazy(LazyThreadSafetyMode.NONE) { findViewById<SeekBar>(R.id.dhAudioPlayerViewSeekBarProgress)!! }

    private val dhAudioPlayerViewLoading: ProgressBar by lazy(LazyThreadSafetyMode.NONE) { findViewById<ProgressBar>(R.id.dhAudioPlayerViewLoading)!! }

    private val dhAudioPlayerViewTvHeader: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.dhAudioPlayerViewTvHeader)!! }

    private val dhAudioPlayerViewTvTitle: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.dhAudioPlayerViewTvTitle)!! }

    private val dhAudioPlayerViewLayout: LinearLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById<LinearLayout>(R.id.dhAudioPlayerViewLayout)!! }

    /**
     * This is created in onAttachedToWindow. It is disposed and cleared by onDetachedFromWindow or
     * stopPlayer.
     */
    private var busDisposable: Disposable? = null

    /**
     * This stays null until setPlayer runs. While null, clicks are ignored, and each event's
     * isItem check is made against it.
     */
    private var audio: DhAudio? = null

    // Set after duration arrives
    private var currentTime = 0L

    var eventListener: EventListener? = null

    /**
     * This is only updated by a matching DurationEvent. setAudio reads it to pick the play or
     * pause icon.
     */
    private var isAudioPlaying = false

    /**
     * This decides what a play click sends. When false, a click sends a fresh source intent; when
     * true, it sends playIntent. Matching duration and progress events set it; completion,
     * stopPlayer and any event for other audio clear it.
     */
    private var isServiceRunning = false

    /**
     * The inflate call with attachToRoot true adds the layout's views as children of this
     * LinearLayout. The view stays disabled until a matching event enables it.
     */
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.dh_audio_player_view, this, true)
        dhAudioPlayerViewIvSkipBack.setOnClickListener(this)
        dhAudioPlayerViewIvPlay.setOnClickListener(this)
        dhAudioPlayerViewIvSkipForward.setOnClickListener(this)
        isEnabled = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach registers a new subscription. Under the Rx contract, an error ends the
        // subscription, so no more events arrive until the view is attached again.
        busDisposable = Rx2Bus.getInstance().register(AudioBaseEvent::class.java)
                .subscribe(
                        { event ->
                            when (event) {
                                is BufferingEvent -> onBufferingEvent(event)
                                is CompletionEvent -> onCompletionEvent(event)
                                is PrepEvent -> onPrepEvent(event)
                                is PlayEvent -> onPlayEvent(event)
                                is PauseEvent -> onPauseEvent(event)
                                is DurationEvent -> onDurationEvent(event)
                                is ProgressEvent -> onProgressEvent(event)
                                else -> Timber.e("Un-handled event for audio playback: %s", event)
                            }
                        },
                        { error ->
                            Timber.e(error, "Error handling playback events")
                        }
                )
    }

    /**
     * The bus value is written straight into secondaryProgress, which shows how much is buffered
     * on the seek bar's scale.
     */
    private fun onBufferingEvent(event: BufferingEvent) {
        if (event.isItem(audio)) {
            dhAudioPlayerViewSeekBarProgress.secondaryProgress = event.percent
        }
        eventListener?.onBufferingEvent()
    }

    /**
     * The time labels are cleared, and the running flag is dropped so the next play click sends
     * the source intent again.
     */
    private fun onCompletionEvent(event: CompletionEvent) {
        if (event.isItem(audio)) {
            isServiceRunning = false
            showPlayIcon()
            dhAudioPlayerViewTvCurrentDuration.text = ""
            dhAudioPlayerViewTvTotalDuration.text = ""
        }
        eventListener?.onCompletionEvent()
    }

    /**
     * This hides the spinner and brings back the play button that onPlayClicked swapped out while
     * the source was loading.
     */
    private fun onPrepEvent(event: PrepEvent) {
        if (event.isItem(audio)) {
            isEnabled = true
            dhAudioPlayerViewLoading.visibility = View.INVISIBLE
            dhAudioPlayerViewIvPlay.visibility = View.VISIBLE
        } else {
            isEnabled = false
            isServiceRunning = false
        }
        eventListener?.onPrepEvent()
    }

    private fun onPlayEvent(event: PlayEvent) {
        if (event.isItem(audio)) {
            showPlayIcon()
        } else {
            isEnabled = false
            isServiceRunning = false
        }
        eventListener?.onPlayEvent()
    }

    private fun onPauseEvent(event: PauseEvent) {
        if (event.isItem(audio)) {
            isEnabled = true
            showPauseIcon()
        } else {
            isEnabled = false
            isServiceRunning = false
        }
        eventListener?.onPauseEvent()
    }

    /**
     * This is the event that fully brings the player up. It fills in the time labels, sets the
     * icon from the reported playing state, and enables seeking by attaching this view as the seek
     * bar listener.
     */
    private fun onDurationEvent(event: DurationEvent) {
        if (event.isItem(audio)) {
            isEnabled = true
            visibility = View.VISIBLE
            updateTime(event.totalDuration, event.currentDuration)
            isAudioPlaying = event.audioPlaying()
            if (isAudioPlaying) {
                showPauseIcon()
            } else {
                showPlayIcon()
            }
            dhAudioPlayerViewSeekBarProgress.isEnabled = true
            dhAudioPlayerViewSeekBarProgress.setOnSeekBarChangeListener(this)
            isServiceRunning = true
        } else {
            isEnabled = false
            isServiceRunning = false
        }
        eventListener?.onDurationEvent()
    }

    /**
     * currentTime keeps the last current position that was reported.
     */
    private fun updateTime(totalDuration: Long, currentDuration: Long) {
        currentTime = currentDuration

        // Show total and current duration
        dhAudioPlayerViewTvTotalDuration.text = milliSecondsToTimer(totalDuration)
        dhAudioPlayerViewTvCurrentDuration.text = milliSecondsToTimer(currentDuration)
    }

    /**
     * Hours are shown only when nonzero, and minutes are zero-padded only after hours. For
     * example, 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5, so
     * "1:02:05". Also, 65,000 ms gives "1:05".
     */
    private fun milliSecondsToTimer(milliseconds: Long): String {
        //Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        // The remainder is always below 3,600,000, so converting to Int before dividing cannot
        // overflow.
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        //Convert into timer format
        var hoursString = ""
        if (hours > 0) {
            hoursString = "$hours:"
        }
        val secondsString = if (seconds < 10) "0$seconds" else "" + seconds

        val minutesString = if (hours > 0 && minutes < 10) "0$minutes" else "$minutes"
        return "$hoursString$minutesString:$secondsString"
    }

    /**
     * The progress is applied on the seek bar's scale, which onPlayClicked sets to a maximum of
     * 100. The listener is told through onSeekEvent.
     */
    private fun onProgressEvent(event: ProgressEvent) {
        if (event.isItem(audio)) {
            isEnabled = true
            isServiceRunning = true
            dhAudioPlayerViewSeekBarProgress.progress = event.progress
        } else {
            isEnabled = false
            isServiceRunning = false
        }
        eventListener?.onSeekEvent()
    }

    /**
     * Disposing here stops events from reaching a view that is no longer shown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        busDisposable?.dispose()
        busDisposable = null
        isEnabled = false
    }

    /**
     * No control does anything until setPlayer has given an audio.
     */
    override fun onClick(v: View) {
        if (audio == null) {
            return
        }

        when (v.id) {
            R.id.dhAudioPlayerViewIvSkipBack -> onBackClicked()
            R.id.dhAudioPlayerViewIvPlay -> onPlayClicked()
            R.id.dhAudioPlayerViewIvSkipForward -> onForwardClicked()
        }
    }

    /**
     * Skipping is allowed only while the seek bar is enabled. setAudio, a matching DurationEvent
     * and onPlayClicked enable it.
     */
    private fun onBackClicked() {
        if (dhAudioPlayerViewSeekBarProgress.isEnabled) {
            context.startService(DhAudioPlaybackService.backIntent(context, skipBackSeconds))
        }
    }

    /**
     * When the service is not running, this shows the spinner in place of the play button, resets
     * progress to 0 of 100, and starts the service with the audio's source. When it is running,
     * only playIntent is sent.
     */
    private fun onPlayClicked() {
        if (audio == null) {
            return
        }

        if (!isServiceRunning) {
            dhAudioPlayerViewLoading.visibility = View.VISIBLE
            dhAudioPlayerViewIvPlay.visibility = View.INVISIBLE
            dhAudioPlayerViewSeekBarProgress.progress = 0
            dhAudioPlayerViewSeekBarProgress.max = 100
            if (!dhAudioPlayerViewSeekBarProgress.isEnabled) {
                dhAudioPlayerViewSeekBarProgress.isEnabled = true
            }
            dhAudioPlayerViewSeekBarProgress.setOnSeekBarChangeListener(this)
            context.startService(DhAudioPlaybackService.sourceIntent(context, audio!!))
        } else {
            context.startService(DhAudioPlaybackService.playIntent(context))
        }
    }

    private fun onForwardClicked() {
        if (dhAudioPlayerViewSeekBarProgress.isEnabled) {
            context.startService(DhAudioPlaybackService.forwardIntent(context, skipForwardSeconds))
        }
    }

    /**
     * The header and title are applied first. setAudio then decides whether the whole view is
     * visible.
     */
    fun setPlayer(audioHeader: String?, audio: DhAudio) {
        setHeader(audioHeader)
        setTitle(audio.title)
        setAudio(audio)
    }

    /**
     * This builds a DhAudio from the raw fields and then goes through the same path as the other
     * overload.
     */
    fun setPlayer(audioHeader: String?, audioId: String, audioTitle: String?, audioUri: String) {
        val audio = DhAudio.Builder(audioUri)
                .id(audioId)
                .title(audioTitle)
                .build()
        setPlayer(audioHeader, audio)
    }

    /**
     * A null or empty header removes the label from the layout with GONE, so it takes no space.
     */
    private fun setHeader(header: String?) {
        dhAudioPlayerViewTvHeader.text = header
        dhAudioPlayerViewTvHeader.visibility = if (header.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setTitle(title: String?) {
        dhAudioPlayerViewTvTitle.text = title
        dhAudioPlayerViewTvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A blank uri hides the whole view. Otherwise the icon follows the last playing state reported
     * by a DurationEvent.
     */
    private fun setAudio(audio: DhAudio) {
        this.audio = audio
        dhAudioPlayerViewSeekBarProgress.isEnabled = true
        if (audio.uri.isNotBlank()) {
            dhAudioPlayerViewLayout.visibility = View.VISIBLE
            visibility = View.VISIBLE
            if (isAudioPlaying) {
                showPauseIcon()
            } else {
                showPlayIcon()
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * controlsColorRes tints the three buttons. progressColorRes tints the seek bar's progress and
     * thumb and the loading spinner. loadingColorRes tints only the buffered secondary progress.
     */
    fun setColors(context: Context,
                  @ColorRes controlsColorRes: Int = R.color.dh_color_primary,
                  @ColorRes progressColorRes: Int = R.color.dh_color_primary_accent,
                  @ColorRes loadingColorRes: Int = R.color.dh_color_primary_accent) {
        val color = ContextCompat.getColor(context, controlsColorRes)
        dhAudioPlayerViewIvSkipBack.setColorFilter(color)
        dhAudioPlayerViewIvSkipForward.setColorFilter(color)
        dhAudioPlayerViewIvPlay.setColorFilter(color)
        val colorsAccent = ContextCompat.getColorStateList(context, progressColorRes)
        dhAudioPlayerViewSeekBarProgress.progressTintList = colorsAccent
        dhAudioPlayerViewSeekBarProgress.thumbTintList = colorsAccent
        dhAudioPlayerViewLoading.indeterminateTintList = colorsAccent
        val colorsSecondaryAccent = ContextCompat.getColorStateList(context, loadingColorRes)
        dhAudioPlayerViewSeekBarProgress.secondaryProgressTintList = colorsSecondaryAccent
    }

    /**
     * The new value is used on the next skip-back click; nothing is sent right away.
     */
    fun setSkipBackSeconds(skipSeconds: Int) {
        this.skipBackSeconds = skipSeconds
    }

    fun setSkipForwardSeconds(skipSeconds: Int) {
        this.skipForwardSeconds = skipSeconds
    }

    /**
     * This does the same as tapping play, but does not go through onClick; onPlayClicked still
     * returns early when no audio is set.
     */
    fun play() {
        onPlayClicked()
    }

    /**
     * This reports isServiceRunning, which stays true while paused, so it does not mean sound is
     * currently audible.
     */
    fun isPlaying(): Boolean {
        return isServiceRunning
    }

    /**
     * Besides stopping the service, this drops the bus subscription. The view then gets no events
     * until it is detached and attached again.
     */
    fun stopPlayer() {
        showPlayIcon()
        context.startService(DhAudioPlaybackService.stopIntent(context))
        isServiceRunning = false
        busDisposable?.dispose()
        busDisposable = null
        isEnabled = false
    }

    private fun showPlayIcon() {
        dhAudioPlayerViewIvPlay.setImageResource(R.drawable.dh_audio_player_ic_play)
    }

    private fun showPauseIcon() {
        dhAudioPlayerViewIvPlay.setImageResource(R.drawable.dh_audio_player_ic_pause)
    }

    /**
     * Only user drags send progress. Progress set from onProgressEvent has fromUser false, so it
     * does not echo back to the service.
     */
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            context.startService(DhAudioPlaybackService.progressIntent(context, progress))
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {
        context.startService(DhAudioPlaybackService.callbackIntent(context))
    }

    /**
     * The final position is sent as a seek once the user lifts their finger.
     */
    override fun onStopTrackingTouch(bar: SeekBar) {
        val progress = bar.progress
        context.startService(DhAudioPlaybackService.seekIntent(context, progress))
    }

    /**
     * The methods take no arguments and are called after the view updates, including for events
     * that belong to other audio. onSeekEvent is fired by ProgressEvent.
     */
    interface EventListener {
        fun onDurationEvent()

        fun onPrepEvent()

        fun onPlayEvent()

        fun onPauseEvent()

        fun onBufferingEvent()

        fun onSeekEvent()

        fun onCompletionEvent()
    }
}
