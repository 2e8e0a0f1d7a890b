/*
 * Drives an intro slide pager. Slides load from the repository into the state subject, and page or
 * next events move the slide index. On completion, viewing is reported to the repository and
 * navigation goes to the provider's finished flow. An init subscription sends a view event
 * whenever the index changes while slides exist, and every subscription is registered with
 * addDisposableKt.
 */
package com.ixlato.lib.introduction.ui

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.introduction.IntroProvider
import com.ixlato.lib.introduction.analytics.IntroAnalyticEvent
import com.ixlato.lib.introduction.api.IntroRepository
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.introduction.api.response.IntroductionResponse
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize

import timber.log.Timber

internal class IntroViewModel(
    private val repository: IntroRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val introProvider: IntroProvider,
    private val tracker: DhTracker
) : DhBaseViewModel<IntroViewModel.State>() {

    @Parcelize
    data class State(
        val slides: List<IntroSlide>,
        val slideIndex: Int
    ) : Mvvm.State

    init {
        // Track each distinct slide the user lands on
        stateObservable.filter { it.slides.isNotEmpty() }
            .map { it.slideIndex }
            .distinctUntilChanged()
            .composeScheduler(schedulerRx2)
            .subscribe({ tracker.sendEvent(IntroAnalyticEvent.ViewSlide(it)) }) { Timber.e(it) }
            .let { addDisposableKt(it) }
    }

    private fun getCurrentState() = stateSubject.value

    fun getIntroSlides(introSlides: List<IntroSlide>) {
        // When a state already exists, only the slides are replaced and the current index is kept,
        // with no repository call.
        getCurrentState()?.let {
            stateSubject.onNext(it.copy(slides = introSlides))
            return
        }
        loadingSubject.onNext(true)
        // Load errors are turned into ON_ERROR_FALLBACK and null slides into an empty list, so the
        // first state always starts at index 0.
        repository.getTutorialSlides()
            .onErrorReturn { IntroductionResponse.ON_ERROR_FALLBACK }
            .map { State(it.slides ?: emptyList(), 0) }
            .composeScheduler(schedulerRx2)
            .subscribe(
                { stateSubject.onNext(it); loadingSubject.onNext(false) },
                { displayError(errorHandler, it); loadingSubject.onNext(false) }
            ).let { addDisposableKt(it) }
    }

    fun onSlidesCompleted() {
        tracker.sendEvent(IntroAnalyticEvent.SkipTap)
        loadingSubject.onNext(true)
        repository.sendTutorialSlidesViewed()
            .toSingleDefault(true)
            .map { introProvider.onFinishedFlow }
            .composeScheduler(schedulerRx2)
            .subscribe({
                loadingSubject.onNext(false)
                navigationSubject.accept(it)
                repository.setIntroSlidesViewed()
            }, {
                // Navigation to the finished flow happens even when reporting fails; only the
                // success path calls setIntroSlidesViewed.
                errorHandler.onErrorToResult(it)
                loadingSubject.onNext(false)
                navigationSubject.accept(introProvider.onFinishedFlow)
            }).let { addDisposableKt(it) }
    }

    fun onPageChanged(position: Int) {
        getCurrentState()?.let {
            val newState = it.copy(slideIndex = position)
            newState?.let(stateSubject::onNext)
        }
    }

    fun onNextClicked() {
        getCurrentState()?.apply {
            // On the last slide, for example index 2 of three, next completes the flow; otherwise
            // it advances by one through onPageChanged.
            if (slideIndex == slides.lastIndex) {
                onSlidesCompleted()
            } else onPageChanged(slideIndex + 1)
        }
    }
}
