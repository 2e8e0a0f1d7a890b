/*
 * Drives a specialties screen. It loads a layout once, sends search-query changes through a relay
 * into a conditionally debounced, paginated search, and pushes an immutable State to observers.
 * The normal order is that getSpecialties fetches the layout and then forces a search with the
 * current query. Later query edits, clears and load-more calls all reuse the same currentState.
 * currentState is shared by the search pipeline and every callback, and updateState keeps it in
 * step with stateSubject. State is Parcelable, so writeToParcel and CREATOR must read and write
 * the fields in the same order.
 */
package com.ixlato.lib.specialties.ui.main

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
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
import com.ixlato.lib.specialties.api.SpecialtiesPaginationModel
import com.ixlato.lib.specialties.api.SpecialtiesRepository
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import com.ixlato.lib.specialties.model.AllSpecialtiesHeader
import com.ixlato.lib.specialties.model.FeaturedSpecialtyItem
import com.ixlato.lib.specialties.model.SpecialtiesSearchItem
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.Scheduler

import timber.log.Timber

/**
 * The debounce scheduler defaults to the Koin instance with the COMP qualifier. Because defaulted
 * parameters sit before tracker, callers pass tracker by name or supply every argument.
 */
class SpecialtiesMainViewModel(
    private val repository: SpecialtiesRepository,
    private val searchPaginationModel: SpecialtiesPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    searchDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    searchDelayDebounceScheduler: Scheduler =
        koin.get(qualifier = IObservableSchedulerRx2.COMP),
    private val tracker: DhTracker
): DhBaseViewModel<SpecialtiesMainViewModel.State>() {

    companion object {
        const val DEFAULT_SEARCH_DELAY_MILLISECONDS: Long = 1500

        private const val PAGINATION_STATE = "pagination_state"
    }

    /**
     * Starts as EMPTY, whose null layout makes needsSetup true, so the search pipeline drops every
     * request until the layout arrives.
     */
    private var currentState: State = State.EMPTY
    private val searchRelay = BehaviorRelay.create<SearchParams>()

    init {
        // The filter runs before distinctUntilChanged, so requests dropped during setup never
        // count as the previous value. Whole SearchParams are compared, including screen, but a
        // forced call always passes, even when it repeats the previous request.
        searchRelay
            .filter { !currentState.needsSetup }
            .distinctUntilChanged { previous, next -> !next.forceSearchCall && previous == next }
            .debounceWithCondition(
                { it.debounceSearch },
                searchDelayMilliseconds,
                scheduler = searchDelayDebounceScheduler
            ).doOnNext {
                // Loading is switched on only after debounce, so a keystroke that is later
                // superseded shows no spinner.
                loadingSubject.onNext(true)
            }.flatMap { params ->
                // The request runs off the debounce timer's thread: a zero-delay timer can fire
                // before it is handed its task, which is then disposed, interrupting the request.
                searchPaginationModel.onLoadNext(params.toApiParams())
                    .subscribeOn(schedulerRx2.subscribeOnScheduler)
                    .toObservable()
                    .map {
                        // The state is copied from currentState as it stands when the page
                        // arrives, keeping any layout or query changes made during the request.
                        // searchFinished stays false here and is decided in the subscriber.
                        currentState.copy(
                            searchQuery = params.searchQuery,
                            searchItems = it,
                            searchFinished = false
                        )
                    }
                    .composeScheduler(schedulerRx2)
                    .doOnError {
                        updateState(currentState.copy(searchFinished = true))
                        displayError(errorHandler, it)
                        loadingSubject.onNext(false)
                    }
                    .onErrorResumeNext(Observable.empty<State>())
            }
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The search only counts as finished when its query is still the current one
                updateState(it.copy(
                    searchQuery = currentState.searchQuery,
                    searchFinished = it.searchQuery == currentState.searchQuery
                )
                )
                loadingSubject.onNext(false)
                // Only non-empty queries are tracked, so a clear or the initial forced load sends
                // no Search event.
                if (it.searchQuery.isNotEmptyParams())
                    tracker.sendEvent(SpecialtiesMainAnalyticEvents.Search(it.searchQuery))
            }, {
                // On failure the search counts as finished, so showSearchEmptyState can appear for
                // a non-empty query with no results.
                updateState(currentState.copy(searchFinished = true))
                displayError(errorHandler, it)
                loadingSubject.onNext(false)
            }).addDisposable()
    }

    fun getSpecialties() {
        loadingSubject.onNext(true)
        // The layout is fetched only once. Later calls reuse it, re-emit the state to observers
        // and force a fresh search.
        if (currentState.layout == null) {
            repository.getLayoutSettings()
                .composeScheduler(schedulerRx2)
                .subscribe({
                    updateState(currentState.copy(
                        layout = it
                    ))
                    loadingSubject.onNext(false)
                    // The forced flag makes debounceSearch false, so the first results after setup
                    // skip the delay.
                    onSearchQueryUpdated(currentState.searchQuery, true)
                }, {
                    displayError(errorHandler, it)
                    loadingSubject.onNext(false)
                }).addDisposable()
        } else {
            stateSubject.onNext(currentState)
            onSearchQueryUpdated(currentState.searchQuery, true)
        }
    }

    fun onSearchQueryUpdated(params: Set<FilterParamValue>, forceSearchCall: Boolean = false) {
        // The new params are merged into the existing query with updateParams rather than
        // replacing it. The search is marked unfinished, so items falls back to the layout list
        // until results match.
        currentState = currentState.copy(
            searchQuery = currentState.searchQuery.updateParams(params),
            searchFinished = false
        )
        updateState(currentState)
        searchRelay.accept(currentState.toSearchParams(forceSearchCall))
    }

    /**
     * Clearing replaces the whole query. The forced flag skips the debounce, so the default list
     * returns at once.
     */
    fun onSearchQueryClearClicked() {
        currentState = currentState.copy(searchQuery = setOf())
        updateState(currentState)
        searchRelay.accept(currentState.toSearchParams(forceSearchCall = true))
    }

    fun onItemClicked(item: CommonLazyItem, commonAction: CommonAction) {
        // A featured-item wrapper only carries analytics data. The inner action replaces it before
        // navigation, while other actions are passed on unchanged.
        var nextAction: CommonAction? = commonAction
        if (item is SpecialtiesSearchItem) {
            tracker.sendEvent(SpecialtiesMainAnalyticEvents.SpecialtyItem)
        } else if (commonAction is FeaturedSpecialtyItem.ActionWrapper) {
            tracker.sendEvent(
                SpecialtiesMainAnalyticEvents.FeaturedSpecialtyTap(
                    commonAction.item.id,
                    commonAction.item.title?.value
                )
            )
            nextAction = commonAction.action
        } else if (item is CommonListItem) {
            // Any other CommonListItem click is reported as a header tap together with its action.
            tracker.sendEvent(SpecialtiesMainAnalyticEvents.FeaturedHeaderTap(commonAction))
        } else {
            Timber.d("No analytic sent for item $item and action $commonAction")
        }

        nextAction?.let {
            actionHandler.getFlowForAction(it).composeScheduler(schedulerRx2).subscribe({ flow ->
            navigationSubject.onNext(flow)
        }, { throwable ->
            Timber.e(throwable, "Error navigating with item: $item action: $commonAction")
        }).addDisposable()
        }
    }

    /**
     * Load-more bypasses the relay, so it is neither filtered nor debounced. It uses the bottom
     * bar loading type so the main spinner is not shown.
     */
    fun onLoadMore() {
        loadingSubject.onNext(true, LoadingType.IndeterminateBarBottom)
        searchPaginationModel.onLoadNext(currentState.toSearchParams().toApiParams())
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The emitted list replaces searchItems outright, and searchFinished keeps its
                // previous value.
                updateState(currentState.copy(
                    searchItems = it
                ))
                loadingSubject.onNext(false, LoadingType.IndeterminateBarBottom)
            }, {
                displayError(errorHandler, it)
                loadingSubject.onNext(false, LoadingType.IndeterminateBarBottom)
            }).addDisposable()
    }

    /**
     * Every state change should go through here so currentState and what observers see never
     * diverge.
     */
    private fun updateState(newState: State) {
        currentState = newState
        stateSubject.onNext(newState)
    }

    data class SearchParams(
        val searchQuery: Set<FilterParamValue>,
        val forceSearchCall: Boolean = false,
        val screen: SpecialtiesLayoutResponse.ScreenSettings?
    ) {
        /**
         * Debounce applies only to unforced, non-empty queries. Typing "derm" waits for the delay,
         * while clearing to an empty set or forcing a call searches immediately.
         */
        val debounceSearch: Boolean = if (forceSearchCall) false else searchQuery.isNotEmptyParams()
    }

    data class State(
        val layout: SpecialtiesLayoutResponse?,
        val searchQuery: Set<FilterParamValue>,
        private val searchItems: List<CommonLazyItem>,
        private val searchFinished: Boolean
    ) : Mvvm.State {

        /**
         * With an empty query or an unfinished search, the list is the specialties container,
         * featured items, the all-specialties header, then any search items. Once a non-empty
         * search has finished, only the results are shown.
         */
        val items: List<CommonLazyItem> = if (searchQuery.isEmptyParams() || !searchFinished)
            ArrayList<CommonLazyItem>().apply {
                getSpecialtiesContainerItem(layout)?.let { add(it) }
                layout?.screen?.featureItems?.let { addAll(it) }
                layout?.screen?.allSpecialtiesHeader?.let { add(AllSpecialtiesHeader(it)) }
                addAll(searchItems)
            } else searchItems
        val emptyState: CommonEmptyState? = layout?.screen?.searchEmptyState
        /**
         * This is a getter rather than a stored value, so it is recomputed from the private fields
         * on each read.
         */
        val showSearchEmptyState: Boolean
            get() = searchItems.isEmpty() && searchQuery.isNotEmptyParams() && searchFinished

        val screenBackground: CommonColor? = layout?.screen?.backgroundColor

        val needsSetup = layout == null

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A 0 or 1 flag comes first because a nullable layout cannot be written directly.
            // CREATOR reads that flag to decide whether to build a layout.
            if (layout == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                layout.writeToParcel(parcel, flags)
            }
            // Each collection is written as its size followed by its elements. createFromParcel
            // loops exactly that many times.
            parcel.writeInt(searchQuery.size)
            searchQuery.forEach { parcel.writeParcelable(it, flags) }

            parcel.writeInt(searchItems.size)
            searchItems.forEach { parcel.writeParcelable(it, flags) }

            parcel.writeInt(if (searchFinished) 1 else 0)
        }

        companion object {
            val EMPTY = State(
                layout = null,
                searchQuery = setOf(),
                searchItems = emptyList(),
                searchFinished = false
            )

            @JvmField
            val CREATOR = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    return State(
                        layout = if (parcel.readInt() == 0) null else
                            SpecialtiesLayoutResponse.CREATOR.createFromParcel(parcel),
                        searchQuery = LinkedHashSet<FilterParamValue>().apply {
                            repeat(parcel.readInt()) {
                                // The !! makes restoring fail with an exception if an element
                                // reads back as null.
                                add(parcel.readParcelable(State::class.java.classLoader)!!)
                            }
                        },
                        searchItems = ArrayList<CommonLazyItem>().apply {
                            repeat(parcel.readInt()) {
                                add(parcel.readParcelable(State::class.java.classLoader)!!)
                            }
                        },
                        searchFinished = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Before the layout loads, screen is null because layout is null.
     */
    private fun State.toSearchParams(forceSearchCall: Boolean = false) = SearchParams(
        searchQuery = searchQuery,
        forceSearchCall = forceSearchCall,
        screen = layout?.screen
    )

    /**
     * forceSearchCall is dropped because it only controls debouncing inside the relay pipeline,
     * not the API request.
     */
    private fun SearchParams.toApiParams() = SpecialtiesPaginationModel.ApiSearchParams(
        query = searchQuery,
        screen = screen
    )

    override fun onCleared() {
        super.onCleared()
    }
}
