/*
 * Loads one library topic and turns it into a list of lazy UI items, then tracks taps on those
 * items and turns them into navigation. getTopic fetches from the API service, maps the topic
 * using the provider's base domain, and publishes the result through stateSubject while toggling
 * loadingSubject around the request. The loaded State is cached in currentState, so later getTopic
 * calls re-emit it. handleAction first sends an analytics event where the item type has one, then
 * resolves the action into a flow and emits it on navigationSubject. All subscriptions are
 * registered with addDisposable.
 */
package com.ixlato.lib.library.coffey.ui.topic

import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import com.ixlato.lib.library.coffey.analytics.LibraryEventAnalytic
import com.ixlato.lib.library.coffey.api.LibraryApiService
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryResultItem
import com.ixlato.lib.library.coffey.ui.topic.adapter.LibraryTopicFeaturedItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize
import timber.log.Timber

internal class LibraryTopicViewModel(
  private val apiService: LibraryApiService,
  private val provider: HealthLibraryCoffeyProvider,
  private val schedulerRx2: IObservableSchedulerRx2,
  private val errorHandler: Mvvm.ErrorHandler,
  private val tracker: DhTracker,
  private val actionHandler: CommonActionHandler,
) : DhBaseViewModel<LibraryTopicViewModel.State>() {

  //region Models
  @Parcelize
  data class State(val commonAdapterItems: List<CommonLazyItem>) : Mvvm.State, Parcelable
  //endregion

  //region Variables
  private var currentState: State? = null
  //endregion

  //region Actions
  fun getTopic(topicId: String) {
    // A topic that was already loaded is re-emitted instead of fetched again
    currentState?.run {
      stateSubject.onNext(this)
      return
    }

    // currentState is only set after a successful load, so a failed request leaves it null and the
    // next call tries the network again.
    onNext(loadingSubject, true)

    // On success, the topic is mapped into the item list and wrapped in a new State.
    apiService.getTopic(topicId)
      .map { topic -> topic.toTopicDetail(provider.baseDomain) }
      .composeScheduler(schedulerRx2)
      .subscribe({ commonItems ->
        updateState(State(commonItems))
        // Loading is cleared on both the success and the error path, so the indicator never stays
        // on after the request ends.
        onNext(loadingSubject, false)
      }, { throwable ->
        displayError(errorHandler, throwable)
        onNext(loadingSubject, false)
      }).addDisposable()
  }

  /**
   * Only featured items and result items produce an analytics event, and any other item type skips
   * tracking; navigation is attempted for every item.
   */
  fun handleAction(lazyItem: CommonLazyItem, action: CommonAction) {
    when (lazyItem) {
      is LibraryTopicFeaturedItem -> {
        tracker.sendEvent(LibraryEventAnalytic.FeaturedItemTapped(lazyItem))
      }
      is LibraryResultItem -> {
        tracker.sendEvent(LibraryEventAnalytic.TopicTapped(lazyItem))
      }
    }

    // If resolving the action fails, the error is only logged, so nothing is shown to the user and
    // no navigation is emitted.
    actionHandler.getFlowForAction(action)
      .composeScheduler(schedulerRx2)
      .subscribe({ flow ->
        onNext(navigationSubject, flow)
      }, { throwable ->
        Timber.e(throwable, "Error navigating to topic story item")
      }).addDisposable()
  }
  //endregion

  //region Helper Methods
  private fun updateState(newState: State) {
    // The cache is written before emitting, so any getTopic call from then on sees it and skips
    // the fetch.
    currentState = newState
    stateSubject.onNext(newState)
  }
  //endregion
}
