/*
 * Drives the meditation player screen: it loads background tracks, starts, plays and stops audio
 * by sending intents to MeditationsAudioService, and turns audio bus events into progress state.
 * The view state and theme color are kept in private fields and pushed to the view through
 * stateSubject each time their setter runs. They are read from SavedStateHandle on creation and
 * written back each time they change. initialize must run before startExercise, because every later update
 * copies the existing ViewState and does nothing while it is null.
 */
package com.ixlato.lib.meditations.ui.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.palette.graphics.Palette
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.audioplayer.DhAudio
import com.ixlato.lib.audioplayer.events.AudioBaseEvent
import com.ixlato.lib.audioplayer.events.DurationEvent
import com.ixlato.lib.audioplayer.events.ProgressEvent
import com.ixlato.lib.meditations.MeditationsProvider
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticEvent
import com.ixlato.lib.meditations.api.MeditationsRepository
import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.MeditationSelectionStorage
import com.ixlato.lib.meditations.ui.service.MeditationsAudioService
import com.ixlato.lib.milton.mychart.MyChartIdleTimerResetter
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class MeditationsPlayerViewModel(
  private val repository: MeditationsRepository,
  private val meditationStorage: MeditationSelectionStorage,
  private val scheduler: IObservableSchedulerRx2,
  private val epicTimerResetter: MyChartIdleTimerResetter,
  private val tracker: DhTracker = DhTrackerSingleton,
  private val meditationsProvider: MeditationsProvider,
  private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<MeditationsPlayerViewModel.State>() {

  companion object {
    private const val OUT_STATE = "out_state"
    private const val OUT_THEME_COLOR = "out_theme_color"
    private const val OUT_AUDIO_DATA = "out_audio_data"
    /**
     * One minute between the checks made by the loop in init.
     */
    private const val INTERACTION_DELAY = 60000L // ms
  }

  private var viewState: State.ViewState? = null
  private var themeColor: State.ThemeColor? = null
  private var audioData: DhAudio? = null

  init {
    // periodically report user interaction to the provider while audio is playing
    viewModelScope.launch(Dispatchers.IO) {
      // The loop runs until viewModelScope is cancelled when the ViewModel is cleared, and delay
      // is where that cancellation takes effect.
      while (true) {
        delay(INTERACTION_DELAY)
        // The state is checked only after each full delay, so playback that starts and pauses
        // within one minute is never reported.
        if (viewState?.isPlaying == true) {
          meditationsProvider.onUserInteraction()
        }
      }
    }

    // These keys match the ones written in onCleared, and an absent key yields null, so a fresh
    // screen starts with no state and initialize loads it.
    viewState = savedStateHandle[OUT_STATE]
    themeColor = savedStateHandle[OUT_THEME_COLOR]
    audioData = savedStateHandle[OUT_AUDIO_DATA]
  }

  /**
   * A null state is stored but not emitted, so the view keeps the last state it received.
   */
  private fun setViewState(viewState: State.ViewState?) {
    this.viewState = viewState
    savedStateHandle[OUT_STATE] = viewState
    this.viewState?.let(stateSubject::onNext)
  }

  private fun setThemeColor(themeColor: State.ThemeColor?) {
    this.themeColor = themeColor
    savedStateHandle[OUT_THEME_COLOR] = themeColor
    this.themeColor?.let(stateSubject::onNext)
  }

  /**
   * getOrNull gives null for -1 or an index past the list, such as a saved index of 3 when only
   * two tracks came back.
   */
  private fun getSelectedBackgroundTrack(viewState: State.ViewState?) =
    viewState?.backgroundTracks?.getOrNull(viewState.bgTrackSelectionIndex)

  fun initialize(exercise: MeditationsExercise) {
    // This guard keeps a restored or already loaded state from being replaced when initialize runs
    // again.
    if (viewState == null) {
      val selectedBgTrackIndex =
        when (exercise.showBackgroundTracks) {
          // showBackgroundTracks is nullable, and only true reads the stored selection, while
          // false or null gives -1, which selects no track.
          true -> meditationStorage.getBackgroundTrackSelection()
          else -> -1
        }
      addDisposableKt(
          repository.getBackgroundTracks()
              .compose(scheduler.scheduleSingle())
              .subscribe(
                  { setViewState(State.ViewState(true, it, selectedBgTrackIndex, false)) },
                  {
                    Timber.e(it, "Error getting background tracks")
                    // A failed fetch still builds a state with an empty track list, so the screen
                    // leaves its loading state.
                    setViewState(State.ViewState(true, emptyList(), selectedBgTrackIndex, false))
                  }))
    }
  }

  fun startExercise(
    context: Context,
    exercise: MeditationsExercise,
    bgTrackSelectionIndex: Int?
  ) {
    // A null index keeps the selection already stored.
    bgTrackSelectionIndex?.let { meditationStorage.saveMeditationSelections(it) }
    setUpPlayerAudio(context, exercise)

    // The analytics event below reads the selected track from this updated state.
    setViewState(viewState?.copy(showInterstitial = false))
    tracker.sendEvent(
        MeditationsAnalyticEvent.ExerciseStartTap(
            exercise,
            viewState?.let { getSelectedBackgroundTrack(it)?.name },
            viewState?.let { getSelectedBackgroundTrack(it)?.audio }))
  }

  private fun setUpPlayerAudio(context: Context, exercise: MeditationsExercise) {
    audioData =
        DhAudio.Builder(exercise.url ?: "")
            .title(exercise.title)
            .build()
    savedStateHandle[OUT_AUDIO_DATA] = audioData

    val trackData =
        if (exercise.showBackgroundTracks == true)
            // When tracks are shown but none is selected, the builder gets an empty URI, and that
            // sends the intent for the single source further down.
            DhAudio.Builder(
                    getSelectedBackgroundTrack(viewState)?.audio
                        ?: "")
                .build()
        else null

    // Each call adds another bus subscription, and isItem compares against the audioData field as
    // it is when each event arrives.
    addDisposableKt(
        Rx2Bus.getInstance()
            .register(AudioBaseEvent::class.java)
            .composeScheduler(scheduler)
            .subscribe(
                {
                  if (it.isItem(audioData)) {
                    when (it) {
                      is ProgressEvent -> {
                        // This stores the remaining fraction: a progress of 25 gives (100 - 25) /
                        // 100 = 0.75.
                        setViewState(viewState?.copy(currentProgress = (100f - it.progress) / 100))
                      }
                      is DurationEvent -> {
                        // This shows the remaining time: a total of 300000 ms with 205000 ms
                        // played leaves 95000 ms, which displays as "1:35".
                        setViewState(
                            viewState?.copy(
                                currentProgressString =
                                    (it.totalDuration - it.currentDuration).toTimerDisplayString()))
                      }
                    }
                    // Every matching event resets the idle timer, so audio that keeps playing
                    // counts as user activity.
                    epicTimerResetter.reset()
                  }
                },
                { Timber.e(it, "Error handling audio event") }))

    if (audioData != null) {
      // isNullOrEmpty covers both a null trackData and an empty URI.
      if (trackData?.uri.isNullOrEmpty()) {
        context.startService(MeditationsAudioService.sourceIntent(context, audioData!!))
      } else {
        context.startService(
            MeditationsAudioService.sourceIntent(context, audioData!!, trackData!!))
      }
      // isPlaying is set as soon as the service is started and does not wait for the first audio
      // event.
      setViewState(viewState?.copy(isPlaying = true))
    } else {
      Timber.e(IllegalStateException("Audio data was null"))
    }
  }

  fun updateBackgroundTrackSelection(index: Int) {
    setViewState(viewState?.copy(bgTrackSelectionIndex = index))
  }

  fun getThemeColor(backgroundBitmap: Bitmap) {
    // A cached color is emitted again at once, and otherwise Palette runs asynchronously on the
    // bitmap.
    themeColor?.let(stateSubject::onNext)
        ?: run {
          addDisposableKt(
              Single.create<Int> { emitter ->
                    Palette.from(backgroundBitmap).generate { palette ->
                      if (palette != null) {
                        // The vibrant swatch is preferred, then the muted one, then the dominant
                        // one.
                        val swatch = palette.vibrantSwatch ?: palette.mutedSwatch ?: palette.dominantSwatch
                        if (swatch != null) {
                          // this needs to be a darker variant of the color extracted
                          // use max brightness of 0.4
                          val hsv = FloatArray(3)
                          Color.colorToHSV(swatch.rgb, hsv)
                          // Only the brightness is capped: a value of 0.8 becomes 0.4, and 0.3
                          // stays as it is.
                          hsv[2] = hsv[2].coerceAtMost(0.4f)
                          emitter.onSuccess(Color.HSVToColor(hsv))
                        } else {
                          emitter.onSuccess(0)
                        }
                      } else {
                        emitter.onSuccess(0)
                      }
                    }
                  }
                  .onErrorReturnItem(0)
                  .compose(scheduler.scheduleSingle())
                  .subscribe(
                      {
                        setThemeColor(State.ThemeColor(it))
                      },
                      { Timber.e(it, "Error getting theme color for meditation using Palette") }))
        }
  }

  fun onCloseClick(context: Context, stopPlayback: Boolean) {
    // With stopPlayback false the service keeps running, and the close navigation is sent in both
    // cases.
    if (stopPlayback) {
      context.startService(MeditationsAudioService.stopIntent(context))
    }

    onNext(navigationSubject, MeditationsPlayerFragment.CloseFlow)
  }

  fun playAudio(context: Context) {
    context.startService(MeditationsAudioService.playIntent(context))
    setViewState(viewState?.copy(isPlaying = true))
  }

  fun pauseAudio(context: Context) {
    context.startService(MeditationsAudioService.pauseIntent(context))
    setViewState(viewState?.copy(isPlaying = false))
  }

  /**
   * For 3725000 ms this gives hour 1, min 2 and sec 5, shown as "1:02:05". For 65000 ms it gives
   * "1:05". Minutes are zero-padded only when hours are shown.
   */
  private fun Long.toTimerDisplayString(): String {
    val hour = (this / (1000 * 60 * 60)).toInt()
    val min = (this % (1000 * 60 * 60)).toInt() / (1000 * 60)
    val sec = (this % (1000 * 60) / 1000).toInt()
    val secString = if (sec < 10) "0$sec" else "$sec"
    val minString = if (hour > 0 && min < 10) "0$min" else "$min"
    return if (hour > 0) {
      "$hour:$minString:$secString"
    } else {
      "$minString:$secString"
    }
  }

  override fun onCleared() {
    super.onCleared()
    // These writes use the keys that init reads back.
    savedStateHandle[OUT_STATE] = viewState
    savedStateHandle[OUT_THEME_COLOR] = themeColor
    savedStateHandle[OUT_AUDIO_DATA] = audioData

  }

  sealed class State : Mvvm.State {

    /**
     * Parcelize lets the class be stored in SavedStateHandle. currentProgress is the remaining
     * fraction from 0 to 1, and both progress fields stay null until the first matching audio
     * event.
     */
    @Parcelize
    data class ViewState(
      val showInterstitial: Boolean,
      val backgroundTracks: List<MeditationsBackgroundTrack>,
      val bgTrackSelectionIndex: Int,
      val isPlaying: Boolean,
      val currentProgressString: String? = null,
      val currentProgress: Float? = null
    ) : State(), Parcelable

    /**
     * color is the packed ARGB int built by Color.HSVToColor in getThemeColor, or 0 on error.
     */
    @Parcelize data class ThemeColor(val color: Int) : State(), Parcelable
  }
}
