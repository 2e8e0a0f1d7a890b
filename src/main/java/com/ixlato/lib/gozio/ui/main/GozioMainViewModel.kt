/*
 * Runs a debounced place search and writes its progress and results into the view model's state.
 * Search params pushed into a subject pass a chain of steps. They are dropped until the state says
 * setup is done, repeats are removed, and they are debounced. Each value that gets through sets
 * the loading flag. It is then either turned into an empty result or sent to the repository. Each
 * finished result is sent to analytics and merged into state.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.common.debug.DebugProvider
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.shared.gozio.GozioSharedAnalyticManager
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Job
import timber.log.Timber

class GozioMainViewModel(
  private val repository: GozioRepository,
  private val sharedRepository: GozioSharedRepository,
  private val gozioSharedAnalyticManager: GozioSharedAnalyticManager,
  private val errorHandler: Mvvm.ErrorHandler,
  private val schedulerRx2: IObservableSchedulerRx2,
  private val actionHandler: CommonActionHandler,
  private val debounceScheduler: Scheduler,
  private val concurrencyScheduler: Scheduler,
  private val concurrencySchedulerRx2: IObservableSchedulerRx2,
  private val moshi: Moshi,
  searchDelayMillis: Long = DEFAULT_SEARCH_DEBOUNCE_MILLIS,
  private val uninitializedTimerMillis: Long = DEFAULT_DELAY_MILLIS_UNTIL_DEFAULT_MAP_TYPE,
  private val tracker: DhTracker = DhTrackerSingleton,
  private val debugProvider: DebugProvider
) : DhBaseViewModel<GozioMainViewModel.State>() {

  /**
   * Feeds the search pipeline; values emitted before setup are discarded by the filter, not
   * buffered.
   */
  private val searchSubject = PublishSubject.create<SearchParams>()
  /**
   * Written for every notification in the pipeline and compared against each finished result to
   * decide the loading flag.
   */
  private var lastSearchParams: SearchParams? = null
  private var uninitializedJob: Job? = null

  init {
    // Reads the state when each value is emitted, so setup status is checked per search.
    val hasBeenSetUp = { _ : SearchParams ->
      currentState.hasBeenSetUp
    }
    val searchParamsObservable = searchSubject.filter(hasBeenSetUp)
        .distinctUntilChanged()
        .debounceWithCondition(
            condition = { oldValue, newValue ->
              return@debounceWithCondition oldValue?.showSuggestions == true && newValue.showSuggestions
            },
            timeoutMillis = searchDelayMillis,
            schedulerDebounce = debounceScheduler
        )
        .doOnEach {
          // Rx2 notifications carry no value on completion or error, so this becomes null then.
          lastSearchParams = it.value
          postToStateSubject(
              currentState.copy(
                  showLoading = true
              )
          )
        }

    val searchResultsObservable = searchParamsObservable
        .flatMap { searchParams ->
          val currentViewType = currentState.currentViewType
          // Empty params skip the repository and complete at once with an empty list.
          if (searchParams.isEmpty()) {
            return@flatMap Observable.just(
                CompletedSearchParams(
                    emptyList(),
                    currentViewType,
                    searchParams
                )
            )
          } else {
            return@flatMap repository.searchGozioPlaces(
                searchParams,
                currentState.style,
                currentState.userGZMLocation
            )
                .toObservable()
                .map { CompletedSearchParams(it, currentViewType, searchParams) }

          }
        }
    // flatMap runs requests side by side, so an older search can finish after a newer one starts.
    val disposable = searchResultsObservable.subscribe({
      tracker.sendEvent(GozioAnalyticEvents.Search(it.originalSearchParams.selectedSuggestedSearch?.text ?: "",
          it.originalSearchParams.selectedFilters, it.originalSearchParams.searchQuery))
      // With params A then B, A's result arrives when this holds B, so showLoading stays true
      // until B's result lands.
      val isSameParams = it.originalSearchParams == lastSearchParams
      postToStateSubject(
          Companion.copyInCompletedSearchParams(currentState, it)
              .copy(
                  showLoading = !isSameParams
              )
      )
    }, {
      // Errors are logged and the loading flag is cleared.
      Timber.e(it)
      postToStateSubject(
          currentState.copy(
              showLoading = false
          )
      )
    })
    // Keeps the subscription tied to the view model's lifetime.
    addDisposableKt(disposable)
  }

  /**
   * Falls back to State.EMPTY when no state has been posted yet.
   */
  private val currentState: State get() = (stateSubject.value ?: State.EMPTY).copy()
}
