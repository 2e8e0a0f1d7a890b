/*
 * ViewModel for the events screen: it loads the screen style and an unfiltered event list, keeps
 * the latest State, and runs filter searches through one relay pipeline. getEvents must succeed
 * first, because searches are ignored while no state exists. The state field is the shared
 * snapshot that searches copy from and update. Item taps send analytics and turn an action into a
 * navigation flow.
 */
package com.ixlato.lib.events.ui.main

import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.events.analytics.EventsEventAnalytic
import com.ixlato.lib.events.api.EventsRepository
import com.ixlato.lib.events.api.responses.EventsScreenStyle
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class EventsMainViewModel(
    private val repository: EventsRepository,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler = koin.get(
        qualifier = IObservableSchedulerRx2.COMP
    ),
    private val savedStateHandle: SavedStateHandle,
) : DhBaseViewModel<EventsMainViewModel.State>() {

    /**
     * Stays null until the first successful load in getEvents. Until then, searchEvents and
     * clearAllSearchQueries do nothing and the relay filter drops any query.
     */
    private var state: State? = null
    private val searchRelay = BehaviorRelay.create<Set<FilterParamValue>>()
    /**
     * Set by searchEventsFromImeAction before the query enters the relay, read by the debounce
     * condition, and reset in doOnNext once a search goes ahead.
     */
    private var fromImeAction = false

    init {
        // distinctUntilChanged drops a query set equal to the previous one. The debounce condition
        // holds only for a non-empty query that did not come from an IME action. It is applied
        // with searchDelayMilliseconds, which is 1500 ms by default.
        searchRelay
            .filter { state != null }
            .distinctUntilChanged()
            .debounceWithCondition(
                debounceCondition = { !fromImeAction && !it.isEmptyParams() },
                debounceDelay = searchDelayMilliseconds,
                scheduler = searchDelayDebounceScheduler,
            )
            .doOnNext {
                fromImeAction = false
                tracker.sendEvent(EventsEventAnalytic.EventsSearch(it))
                loadingSubject.onNext(true)
            }
            .switchMap { query ->
                val currentState = state!!
                repository.getEvents(
                    query = query,
                    style = currentState.style.eventStyle,
                )
                    .composeScheduler(schedulerRx2)
                    .map { items -> currentState.copy(items = items, query = query) }
                    .toObservable()
                    .doOnError {
                        displayError(errorHandler, it)
                        loadingSubject.onNext(false)
                    }
                    .onErrorResumeNext(Observable.empty<State>())
            }
            .composeScheduler(schedulerRx2)
            .subscribe({ state ->
                // Keep the query the user may have changed while this search was running
                updateState(state.copy(query = this.state?.query ?: state.query))
                loadingSubject.onNext(false)
            }, {
                displayError(errorHandler, it)
                loadingSubject.onNext(false)
            })
            .let(::addDisposableKt)
    }

    /**
     * Merges the new params into the current query with updateParams. It publishes that state at
     * once, so the UI shows the edited query before results arrive, and then feeds the merged set
     * to the relay.
     */
    fun searchEvents(query: Set<FilterParamValue>) {
        state?.let { state ->
            state.copy(query = state.query.updateParams(query))
        }?.let {
            updateState(it)
            searchRelay.accept(it.query)
        }
    }

    /**
     * The flag must be set before searchEvents pushes the query, so the debounce condition sees it
     * for this emission.
     */
    fun searchEventsFromImeAction(query: Set<FilterParamValue>) {
        fromImeAction = true
        searchEvents(query = query)
    }

    /**
     * Resets the query to an empty set. That set still goes through the relay and triggers a fresh
     * unfiltered load, unless the previous query was also empty.
     */
    fun clearAllSearchQueries() {
        tracker.sendEvent(EventsEventAnalytic.EmptyClearTapped)
        state?.let { state ->
            state.copy(query = emptySet())
        }?.let {
            updateState(it)
            searchRelay.accept(it.query)
        }
    }

    /**
     * When data is already loaded, it re-emits the cached state without a network call. Otherwise
     * it fetches the style, then the events with an empty query. A missing screen style becomes a
     * default EventsScreenStyle.
     */
    fun getEvents() {
        if (state != null) {
            updateState(state = state!!)
        } else {
            loadingSubject.onNext(true)
            repository.getEventsStyle()
                .flatMapSingle { style ->
                    val emptyQuery = emptySet<FilterParamValue>()
                    val screenStyle = style.screen
                    repository.getEvents(query = emptyQuery, style = screenStyle?.eventStyle)
                        .map { items ->
                            State(
                                search = style.search,
                                style = screenStyle ?: EventsScreenStyle(),
                                query = emptyQuery,
                                items = items
                            )
                        }
                }
                .composeScheduler(schedulerRx2)
                .subscribe({
                    updateState(state = it)
                    loadingSubject.onNext(false)
                    // Re-run a search kept in the saved state handle
                    if (it.query.isEmptyParams()) {
                        // A non-empty set stored under OUT_STATE_EVENTS_SEARCH is run as a normal
                        // search on top of the unfiltered list just shown.
                        savedStateHandle.get<Set<FilterParamValue>>(OUT_STATE_EVENTS_SEARCH)
                            ?.takeIf(Set<FilterParamValue>::isNotEmptyParams)
                            ?.let(::searchEvents)
                    }
                }, {
                    displayError(errorHandler, it)
                    loadingSubject.onNext(false)
                })
                .let(::addDisposableKt)
        }
    }

    /**
     * Analytics are sent only when the item is an EventItem. A failed flow lookup is only logged
     * and does not navigate.
     */
    fun onItemClicked(item: CommonLazyItem, action: CommonAction) {
        (item as? EventItem)?.let(EventsEventAnalytic::MainItemTapped)?.also(tracker::sendEvent)

        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe({
                navigationSubject.onNext(it)
            }, {
                Timber.e(it, "Error getting flow for item: $item action: $action")
            })
            .let(::addDisposableKt)
    }

    /**
     * The only place that assigns state, so the cached snapshot and the emitted state always
     * match.
     */
    private fun updateState(state: EventsMainViewModel.State) {
        this.state = state
        stateSubject.onNext(state)
    }

    @Parcelize
    data class State(
        val search: CommonSearchStyle?,
        val style: EventsScreenStyle,
        val items: List<CommonLazyItem>,
        val query: Set<FilterParamValue>,
    ) : Mvvm.State {
        /**
         * True only when a filter is active and nothing matched. For example, an empty query with
         * no items gives false. The value is left out of the parcel and computed again when a
         * State is constructed.
         */
        @IgnoredOnParcel
        val showEmptyState: Boolean = query.isNotEmpty() && items.isEmpty()
    }

    companion object {
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
        const val OUT_STATE_EVENTS_SEARCH = "out_state_events_search"
    }
}
