/*
 * Drives the message main screen by loading the screen style once, holding the current search
 * filters and turning filter edits into search triggers. All state lives in currentState and is
 * pushed to stateSubject after every change. searchRelay feeds a pipeline built in init that drops
 * triggers until a style is set, and on each trigger that gets through it emits a state with a
 * fresh lastResetTime. getMessages must load the style before any search can pass. Deletes and
 * item clicks go through the repository and the action handler, and loadingSubject is set to true
 * and then false around each piece of work.
 */
package com.ixlato.lib.message.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.message.analytics.MessageMainAnalyticEvent
import com.ixlato.lib.message.api.MessageRepository
import com.ixlato.lib.message.api.responses.MessageScreenStyle
import com.ixlato.lib.message.ui.main.model.MessageListItem
import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.clear
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Scheduler

import kotlinx.parcelize.Parcelize

import timber.log.Timber

class MessageMainViewModel(
    private val repository: MessageRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler = koin.get(
        qualifier = IObservableSchedulerRx2.COMP
    ),
    private val tracker: DhTracker,
) : DhBaseViewModel<MessageMainViewModel.State>() {

    /**
     * style stays null until getMessages loads it. lastResetTime changes after each completed
     * search or delete, so the emitted state differs even when the query is the same.
     */
    @Parcelize
    data class State(
        val style: MessageScreenStyle?,
        val searchQuery: Set<FilterParamValue>,
        val lastResetTime: Long,
    ) : Mvvm.State {

        companion object {
            /**
             * The starting state has a null style, so the search pipeline drops every trigger
             * until getMessages succeeds.
             */
            val EMPTY = State(
                style = null,
                searchQuery = emptySet(),
                lastResetTime = 0
            )
        }
    }

    // Internal model used to trigger a new search for the given parameters with debounce time
    private data class SearchParams(
        val searchQuery: Set<FilterParamValue>,
        val forceSearch: Boolean,
        val style: MessageScreenStyle?,
        private val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * SearchParams equality includes its private timestamp. distinctUntilChanged therefore drops
     * only identical triggers created in the same millisecond.
     */
    private val searchRelay: BehaviorRelay<SearchParams> = BehaviorRelay.create()
    private var currentState: State = State.EMPTY

    init {
        // The filter reads currentState when a trigger arrives, not the style carried in the
        // params. Triggers that arrive before the style loads are dropped and are not replayed
        // later.
        searchRelay
            .filter { currentState.style != null } // Do not trigger a search call before the screen style has been loaded
            .distinctUntilChanged() // Avoid unnecessary search calls
            .debounceWithCondition(
                debounceCondition = {
                    !it.forceSearch && it.searchQuery.isNotEmptyParams()
                },
                debounceDelay = searchDelayMilliseconds,
                scheduler = searchDelayDebounceScheduler
            )
            .map { onNext(loadingSubject, true) }
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The trigger itself is not sent to the repository. Only lastResetTime is bumped,
                // together with an analytics event that carries the current query.
                currentState = currentState.copy(lastResetTime = System.currentTimeMillis())
                tracker.sendEvent(
                    MessageMainAnalyticEvent.Search(
                        params = currentState.searchQuery,
                    )
                )
                stateSubject.onNext(currentState)
                onNext(loadingSubject, false)
            }, {
                // After an error this subscription ends, so later searches no longer pass through
                // the pipeline.
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            })
            .addDisposableKt()
    }

    /**
     * If the style is already known, this only re-emits the current state; otherwise it fetches
     * the style once.
     */
    fun getMessages() {
        if (currentState.style != null) {
            stateSubject.onNext(currentState)
            return
        }
        onNext(loadingSubject, true)
        repository.getMainMessageStyle()
            .composeScheduler(schedulerRx2)
            .subscribe({ style ->
                currentState = currentState.copy(style = style)
                stateSubject.onNext(currentState)
                onNext(loadingSubject, false)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            })
            .addDisposableKt()
    }

    /**
     * The sort-option check compares the old query with the incoming params before they are
     * merged. For example, a plain edit that changes the sort option still goes out with
     * forceSearch true.
     */
    fun onSearchQueryUpdated(params: Set<FilterParamValue>, forceSearchCall: Boolean = false) {
        val sortOptionChanged = LocationParams.locationSortOptionChanged(currentState.searchQuery, params)
        currentState = currentState.copy(searchQuery = currentState.searchQuery.updateParams(params))
        stateSubject.onNext(currentState)
        // Force a search call when the location sort option has changed
        searchRelay.accept(toSearchParams(currentState, forceSearchCall || sortOptionChanged))
    }

    /**
     * Uses the current query and forces the search, so it does not wait for the debounce delay.
     */
    fun onSearchQueryUpdatedFromIme() =
        onSearchQueryUpdated(currentState.searchQuery, forceSearchCall = true)

    /**
     * Clears the filters and forces a search, so the list updates straight away.
     */
    fun onClickClearFromEmptyState() {
        tracker.sendEvent(MessageMainAnalyticEvent.MainEmptyClear)
        currentState = currentState.copy(searchQuery = currentState.searchQuery.clear())
        stateSubject.onNext(currentState)
        searchRelay.accept(toSearchParams(currentState, forceSearch = true))
    }

    /**
     * Only a MessageListItem sends tap analytics. Delete actions are handled here, and any other
     * action is turned into a navigation flow.
     */
    fun onItemClicked(item: CommonLazyItem, action: CommonAction) {
        if (item is MessageListItem)
            tracker.sendEvent(MessageMainAnalyticEvent.MainTap(item.id, item.subject?.value))
        when (action) {
            is MessageMainDeleteAction -> deleteMessage(action)
            else ->
                actionHandler.getFlowForAction(action)
                    .composeScheduler(schedulerRx2)
                    .subscribe({ flow ->
                        onNext(navigationSubject, flow)
                    }, {
                        // A navigation failure is only logged and is not shown to the user.
                        Timber.e(it, "Error navigating with item")
                    })
                    .addDisposableKt()
        }
    }

    /**
     * On success this bumps lastResetTime so observers get a new state. On failure it shows the
     * error and clears loading.
     */
    private fun deleteMessage(action: MessageMainDeleteAction) {
        onNext(loadingSubject, true)
        tracker.sendEvent(MessageMainAnalyticEvent.MainDelete(action.id, action.subject))
        repository
            .deleteMessage(action.id)
            .composeScheduler(schedulerRx2)
            .subscribe({
                currentState = currentState.copy(lastResetTime = System.currentTimeMillis())
                stateSubject.onNext(currentState)
                onNext(loadingSubject, false)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            })
            .addDisposableKt()
    }

    /**
     * Lets the list report its own loading through the shared loading subject.
     */
    fun onMessageListLoading(isLoading: Boolean) {
        onNext(loadingSubject, isLoading)
    }

    /**
     * Takes a snapshot of the query and style; the timestamp is set when the object is built.
     */
    private fun toSearchParams(state: State, forceSearch: Boolean = false) = SearchParams(
        searchQuery = state.searchQuery,
        forceSearch = forceSearch,
        style = state.style,
    )

    companion object {
        // The default debounce delay of 1500 ms is used for search triggers that are not forced.
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
    }
}
