/*
 * Loads a meditation category together with the first page of its exercises, publishes the result
 * as a single state, and later adds further pages from the same pagination model. Nothing is
 * published until `initialize` succeeds, and `loadNextPage` does nothing before that. Taps on an
 * exercise open the player flow and send an analytics event.
 */
package com.ixlato.lib.meditations.ui.category.detail

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticEvent
import com.ixlato.lib.meditations.api.MeditationsRepository
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.paging.MeditationExercisesPaginationModel
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerActivity
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize

class MeditationsCategoryDetailViewModel(
    private val repository: MeditationsRepository,
    private val paginationModel: MeditationExercisesPaginationModel,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<MeditationsCategoryDetailViewModel.State>() {

    @Parcelize
    data class State(
        val categoryId: String,
        val categoryTitle: String,
        val categoryDescription: String,
        val exercises: List<MeditationsExercise>
    ) : Mvvm.State

    /**
     * Its setter forwards only non-null values to `stateSubject`, so observers never receive a
     * null state.
     */
    private var state: State? = null
        set(value) {
            field = value
            if (field != null) {
                stateSubject.onNext(value!!)
            }
        }

    fun initialize(categoryId: String) {
        // This guard makes repeated calls cheap once a load has succeeded. If the first load
        // failed, `state` stays null, so a later call tries again.
        if (state == null) {
            onNext(loadingSubject, true)
            // The category is fetched first and the first exercise page second, so a failure in
            // either one goes to the error branch and no partial state is stored.
            repository.getCategory(categoryId)
                .flatMap { category ->
                    paginationModel.onLoadNext(MeditationExercisesPaginationModel.Params(categoryId))
                        .map {
                            // If the category comes back without an id, the requested `categoryId`
                            // is used, so later page requests still have an id.
                            State(
                                categoryId = category.id ?: categoryId,
                                categoryTitle = category.name.orEmpty(),
                                categoryDescription = category.description.orEmpty(),
                                exercises = it
                            )
                        }
                }
                .compose(scheduler.scheduleSingle())
                .subscribe(
                    {
                        state = it
                        onNext(loadingSubject, false)
                    },
                    {
                        errorHandler.displayError(it)
                        onNext(loadingSubject, false)
                    }
                )
                .addDisposable()
        }
    }

    /**
     * This returns at once, with no loading signal, when no state has been stored yet.
     */
    fun loadNextPage() {
        (state ?: return).let { state ->
            onNext(loadingSubject, true, LoadingType.IndeterminateBarBottom)
            // Paging uses the bottom-bar loading type, so its indicator differs from the one shown
            // during the first load.
            paginationModel
                .onLoadNext(MeditationExercisesPaginationModel.Params(state.categoryId))
                .composeScheduler(scheduler)
                .subscribe(
                    {
                        // The emitted list replaces the stored exercises outright; nothing is
                        // appended here.
                        this.state = state.copy(exercises = it)
                        onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                    },
                    {
                        errorHandler.displayError(it)
                        onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                    }
                )
                .addDisposable()
        }
    }

    fun onMeditationClick(meditationExercise: MeditationsExercise) {
        // Navigation is emitted before the analytics event is sent.
        onNext(navigationSubject, MeditationsPlayerActivity.Flow(meditationExercise))
        tracker.sendEvent(MeditationsAnalyticEvent.ExerciseTap(meditationExercise))
    }
}
