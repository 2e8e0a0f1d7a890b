/*
 * Runs a library screen: it loads topics and stories into a first list, then swaps that list for
 * search results as the user types. Queries go through onSearchQueryUpdated into a relay whose
 * pipeline, set up in init, either restores the cached first list or asks the repository, then
 * writes the result into the shared currentState. getInitialState must fill currentState and
 * initialList before any query is acted on. Tapped items are logged to the tracker and turned into
 * navigation events by the action handler.
 */
package com.ixlato.lib.library.coffey.ui.main

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.analytics.LibraryEventAnalytic
import com.ixlato.lib.library.coffey.api.LibraryRepository
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryContentCardsItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Scheduler
import io.reactivex.Single

import kotlinx.parcelize.Parcelize

import timber.log.Timber

class LibraryMainViewModel internal constructor(
  private val libraryRepository: LibraryRepository,
  private val schedulerRx2: IObservableSchedulerRx2,
  private val errorHandler: Mvvm.ErrorHandler,
  private val tracker: DhTracker,
  private val actionHandler: CommonActionHandler,
  searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
  searchDelayDebounceScheduler: Scheduler = koin.get<Scheduler>(IObservableSchedulerRx2.COMP),
  private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<LibraryMainViewModel.State>() {

  private data class LibrarySearchData(
    val query: String,
    val searchImmediately: Boolean = false
  )

  private var currentState: State? = null

  private var initialList: List<CommonLazyItem> = emptyList()

  private val searchRelay: BehaviorRelay<LibrarySearchData> = BehaviorRelay.create()

  init {
    // Queries sent before the first state exists are dropped, not held back; a saved query is
    // pushed again once the first load finishes.
    searchRelay
      // No need to handle queries when the current state hasn't been set yet
      .filter { currentState != null }
      .distinctUntilChanged()
      // Typed queries are debounced unless an immediate search was requested
      .debounceWithCondition(
        debounceCondition = { !it.searchImmediately && it.query.isNotEmpty() },
        debounceDelay = searchDelayMilliseconds,
        scheduler = searchDelayDebounceScheduler
      )
      .doOnNext {
        // The tracked query is read from state, which onSearchQueryUpdated sets before pushing to
        // the relay, so an empty string is tracked too.
        currentState?.searchQuery?.let {
          tracker.sendEvent(LibraryEventAnalytic.QuerySearched(it))
        }
        onNext(loadingSubject, true)
      }
      .switchMapSingle {
        // An empty query brings back the cached first list without a repository call.
        if (it.query.isEmpty()) {
          Single.just(initialList)
        } else {
          libraryRepository.searchStories(it.query)
            .onErrorReturn { error ->
              displayError(errorHandler, error)
              emptyList()
            }
        }
      }
      .composeScheduler(schedulerRx2)
      .subscribe(
        {
          currentState?.let { state ->
            val query = currentState?.searchQuery ?: ""
            updateState(state.copy(items = it, searchQuery = query))
          }
          onNext(loadingSubject, false)
        },
        {
          displayError(errorHandler, it)
          onNext(loadingSubject, false)
        }
      )
      .addDisposableKt()
  }

  fun getInitialState() {
    // Once a state exists, a later call just emits it again and does not reload.
    currentState?.let {
      updateState(it)
    } ?: run {
      onNext(loadingSubject, true)

      val topicsSingle = libraryRepository.getTopics()
      val storiesSingle = libraryRepository.getStories()

      topicsSingle
        .zipWith(storiesSingle) { topics, featured ->
          val items = mutableListOf<CommonLazyItem>()
          // A single header card holds at most three stories; the topics follow it in their own
          // order.
          items.add(
            LibraryContentCardsItem(
              headerResId = R.string.health_library_coffey_header_breaking_news,
              subHeaderResId = R.string.health_library_coffey_header_all_topics,
              cards = featured.take(3)
            )
          )
          items.addAll(topics)
          State(items, "")
        }
        .composeScheduler(schedulerRx2)
        .subscribe(
          {
            // Cached so an empty query can restore this list.
            initialList = it.items
            updateState(it)
            onNext(loadingSubject, false)

            // The zipped state always has an empty query, so a saved query is restored with an
            // immediate search that skips the debounce; currentState is already set, so the relay
            // filter lets it through.
            if (it.searchQuery.isEmpty()) {
              val savedQuery = savedStateHandle.get<String>(OUT_STATE_LIBRARY_PARAMS) ?: ""
              if (savedQuery.isNotEmpty()) {
                onSearchQueryUpdated(savedQuery, true)
              }
            }
          },
          {
            displayError(errorHandler, it)
            onNext(loadingSubject, false)
          }
        )
        .addDisposableKt()
    }
  }

  fun handleAction(action: CommonAction) {
    when (action) {
      is LibraryMainActions.LibraryStoryAction -> {
        tracker.sendEvent(LibraryEventAnalytic.ItemTapped(action))
      }
      is LibraryMainActions.LibraryTopicAction -> {
        tracker.sendEvent(LibraryEventAnalytic.ItemTapped(action))
      }
    }
    // For a LibraryMainActions wrapper its inner action is run; any other action is passed on
    // unchanged.
    val prioritizedFlow = (action as? LibraryMainActions)?.action ?: action

    actionHandler.getFlowForAction(prioritizedFlow)
      .composeScheduler(schedulerRx2)
      .subscribe(
        {
          onNext(navigationSubject, it)
        },
        {
          Timber.e("Error navigating with action: $action")
        }
      )
      .addDisposableKt()
  }

  /**
   * State is updated first, so the typed text shows at once while the search itself may be
   * debounced.
   */
  fun onSearchQueryUpdated(query: String, searchImmediately: Boolean = false) {
    currentState?.let {
      updateState(it.copy(searchQuery = query))
    }
    searchRelay.accept(LibrarySearchData(query, searchImmediately))
  }

  /**
   * currentState always holds the last state emitted, which the search pipeline copies from.
   */
  private fun updateState(newState: State) {
    currentState = newState
    stateSubject.onNext(newState)
  }

  @Parcelize
  data class State(
    val items: List<CommonLazyItem>,
    val searchQuery: String,
    val scrollable: Boolean = true
  ) : Mvvm.State

  companion object {
    const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
    const val OUT_STATE_LIBRARY_PARAMS = "out_state_library_params"
  }
}
