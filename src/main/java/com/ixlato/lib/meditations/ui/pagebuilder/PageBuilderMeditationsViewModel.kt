/*
 * Loads the featured meditation category and the promo together, publishes them as one State, and
 * turns user taps into navigation flows. A load sets loading on, waits for both repository calls,
 * then stores and emits the combined state. On failure it reports the error instead. Either way it
 * turns loading off. Each click handler emits a Flow object on the navigation subject.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import com.ixlato.lib.meditations.api.MeditationsRepository
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import com.ixlato.lib.meditations.ui.category.detail.MeditationsCategoryDetailFragment
import com.ixlato.lib.meditations.ui.category.main.MeditationsCategoryMainFragment
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerActivity
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import kotlinx.parcelize.Parcelize

class PageBuilderMeditationsViewModel(
  private val repository: MeditationsRepository,
  private val scheduler: IObservableSchedulerRx2,
  private val errorHandler: Mvvm.ErrorHandler,
) : DhBaseViewModel<PageBuilderMeditationsViewModel.State>() {

  /**
   * Starts with both fields null and is replaced on each successful load, so it holds the last
   * emitted state.
   */
  private var currentState: State = State(null, null)

  fun getFeaturedCategoryAndPromo() {
    onNext(loadingSubject, true)
    // zip emits only after both calls succeed; if either fails, the error branch runs and no
    // partial state is shown.
    val disposable = Single.zip(repository.getFeaturedCategory(), repository.getPromo(),
      BiFunction<MeditationsCategory, MeditationsPromo, State> { category, promo ->
        currentState.copy(featuredCards = category, promoCardContent = promo)
      })
      .composeScheduler(scheduler)
      .subscribe(
        {
          // Stored before emitting so the next load copies from this state.
          currentState = it
          stateSubject.onNext(it)
          onNext(loadingSubject, false)
        },
        {
          displayError(errorHandler, it)
          onNext(loadingSubject, false)
        }
      )
    // Registered with the base view model so the subscription can be disposed with it.
    addDisposableKt(disposable)
  }

  fun onMeditationClicked(exercise: MeditationsExercise) {
    onNext(navigationSubject, MeditationsPlayerActivity.Flow(exercise))
  }

  fun onPromoCardClicked(categoryId: String) {
    onNext(navigationSubject, MeditationsCategoryDetailFragment.Flow(categoryId))
  }

  fun onSeeMoreClicked() {
    onNext(navigationSubject, MeditationsCategoryMainFragment.Flow)
  }

  /**
   * Both fields stay null until the first successful load.
   */
  @Parcelize
  data class State(
    val featuredCards: MeditationsCategory?,
    val promoCardContent: MeditationsPromo?
  ) : Mvvm.State

  companion object {
    private const val SAVED_CARDS_STATE = "saved_cards_state"
  }
}
