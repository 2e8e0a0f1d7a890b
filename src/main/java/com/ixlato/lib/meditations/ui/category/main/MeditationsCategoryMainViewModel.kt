/*
 * Loads meditation categories one page at a time through the pagination model and keeps the
 * growing list in a single State that is pushed to the view. initialize must run first, because
 * loadNextPage does nothing until a state exists. Both requests set the loading flag before they
 * start and clear it on success or failure. Later pages use the bottom-bar loading type. Taps emit
 * navigation flows and send analytics events.
 */
package com.ixlato.lib.meditations.ui.category.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticEvent
import com.ixlato.lib.meditations.api.MeditationsRepository
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.category.detail.MeditationsCategoryDetailFragment
import com.ixlato.lib.meditations.ui.paging.MeditationCategoriesPaginationModel
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerActivity
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize

internal class MeditationsCategoryMainViewModel(
  private val repository: MeditationsRepository,
  private val paginationModel: MeditationCategoriesPaginationModel,
  private val scheduler: IObservableSchedulerRx2,
  private val errorHandler: Mvvm.ErrorHandler,
  private val tracker: DhTracker = DhTrackerSingleton,
) : DhBaseViewModel<MeditationsCategoryMainViewModel.State>() {

  @Parcelize
  data class State(
    val categories: List<MeditationsCategory>,
  ) : Mvvm.State

  /**
   * Every non-null assignment is also emitted on stateSubject, so setting this field is how new
   * data reaches the view; assigning null publishes nothing.
   */
  private var state: State? = null
    set(value) {
      field = value

      value?.let(stateSubject::onNext)
    }

  fun initialize() {
    onNext(loadingSubject, true)

    // When a state already exists, it is re-emitted and loading is cleared at once, with no new
    // request.
    state?.run {
      stateSubject.onNext(this)
      onNext(loadingSubject, false)
    } ?: run {
      val pagingSingle = paginationModel
        .onLoadNext(MeditationCategoriesPaginationModel.Params(includeExercises = true))
        .compose(scheduler.scheduleSingle())

      // The subscription is registered with addDisposableKt so it is tracked with the view model's
      // other disposables.
      addDisposableKt(
        pagingSingle.subscribe(
          { categories ->
            state = State(categories)
            onNext(loadingSubject, false)
          },
          { error ->
            displayError(errorHandler, error)
            onNext(loadingSubject, false)
          },
        )
      )
    }
  }

  fun loadNextPage() {
    // With no state yet, because the first page has not loaded or has failed, the call is ignored
    // entirely.
    state?.let {
      onNext(loadingSubject, true, LoadingType.IndeterminateBarBottom)

      val pagingMaybe = paginationModel
        .onLoadNext(MeditationCategoriesPaginationModel.Params(includeExercises = true))
        .composeScheduler(scheduler)

      addDisposableKt(
        pagingMaybe.subscribe(
          { categories ->
            state?.let { oldState ->
              // Append the new page, dropping categories that are already shown
              val upds =
                oldState.categories.toMutableSet().apply { addAll(categories) }.toList()
              // toMutableSet keeps insertion order and uses equality, so [A, B] plus a page [B, C]
              // becomes [A, B, C].
              state = State(upds)
            }
            // The inner state check means a state cleared meanwhile is not rebuilt, but loading is
            // still turned off.
            onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
          },
          { error ->
            displayError(errorHandler, error)
            onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
          },
        )
      )
    }
  }

  fun onCategoryShowAllClick(category: MeditationsCategory) {
    // A category with a null id is ignored: there is no navigation and no analytics event.
    category.id?.let { id ->
      onNext(
        navigationSubject,
        MeditationsCategoryDetailFragment.Flow(categoryId = id),
      )
      tracker.sendEvent(MeditationsAnalyticEvent.CategoryTap(category))
    }
  }

  fun onMeditationClick(exercise: MeditationsExercise) {
    onNext(
      navigationSubject,
      MeditationsPlayerActivity.Flow(exercise),
    )
    // The event goes to the injected tracker, which defaults to DhTrackerSingleton.
    tracker.sendEvent(MeditationsAnalyticEvent.ExerciseTap(exercise))
  }
}
