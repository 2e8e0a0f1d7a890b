/*
 * Holds the state of a blog list screen and drives its loading, paging, filtering and item taps.
 * The first getMain call fetches the blog style, the saved filters and the first page, then stores
 * them as one State. After that, filter changes go through filterRelay into a pipeline set up in
 * init. That pipeline saves the filters, then reloads the items. The screen reads every result
 * through the current State, and State can be written to and read from a Parcel.
 */
package com.ixlato.lib.blog.ui.main

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.analytics.BlogEventAnalytic
import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.blog.api.models.BlogStyle
import com.ixlato.lib.common.action.flow.FlowChromeCustomTabs
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.filter.defaultCommonFilterResult
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.debounceWithCondition
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamStringList
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlinx.parcelize.parcelableCreator

import io.reactivex.Observable
import io.reactivex.Scheduler

import timber.log.Timber

class BlogMainViewModel(
    private val repository: BlogRepository,
    private val paginationModel: BlogMainPaginationModel,
    private val schedulerRx2: IObservableSchedulerRx2,
    filterDelayMilliseconds: Long = DEFAULT_SEARCH_DELAY_MILLISECONDS,
    filterDelayDebounceScheduler: Scheduler,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<BlogMainViewModel.State>() {

    /**
     * Keeps the latest filter set; as a BehaviorRelay it replays that set to the pipeline
     * subscribed in init.
     */
    private val filterRelay = BehaviorRelay.create<Set<FilterParamValue>>()

    /**
     * Falls back to EMPTY until a state is emitted, and getMain treats EMPTY as the sign that
     * nothing has loaded yet.
     */
    private val currentState: State
        get() = stateSubject.value ?: State.EMPTY

    init {
        // Drops filter sets that arrive before the first load and skips a set equal to the
        // previous one; the debounce applies its delay only when the predicate holds, that is when
        // the set is not empty.
        val selectedFiltersDisposable = filterRelay.filter { currentState != State.EMPTY }
            .distinctUntilChanged()
            .debounceWithCondition(
                debounceCondition = { it.isNotEmptyParams() },
                debounceDelay = filterDelayMilliseconds,
                scheduler = filterDelayDebounceScheduler
            )
            .doOnNext {
                onNext(loadingSubject, true)
            }
            .switchMap { filters ->
                repository.updateSelectedFilters(id = currentState.id, selectedFilters = filters)
                    .doOnComplete {
                        // The new filters are stored before getItems runs, so the state already
                        // holds them when the items arrive.
                        stateSubject.onNext(currentState.copy(filters = filters))
                        // Send filter analytics event
                        if (filters.isNotEmptyParams()) {
                            // An empty set, such as the one sent by clearFilters, saves and
                            // reloads but sends no Search event.
                            tracker.sendEvent(BlogEventAnalytic.Search(filters))
                        }
                    }
                    .andThen(
                        repository.getItems(
                            id = currentState.id,
                            style = currentState.style.screen?.blogItemStyle
                        )
                    )
                    .toObservable()
                    .composeScheduler(schedulerRx2)
                    .doOnError {
                        displayError(errorHandler, it)
                        onNext(loadingSubject, false)
                    }
                    .onErrorResumeNext(Observable.empty())
            }

        // Each result replaces the whole item list, and both outcomes clear the loading flag so
        // the spinner never stays on.
        selectedFiltersDisposable.composeScheduler(schedulerRx2)
            .subscribe(
                {
                    stateSubject.onNext(currentState.copy(items = it))
                    onNext(loadingSubject, false)
                },
                {
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false)
                }
            ).addDisposable()
    }

    /**
     * The first call, while the state is still EMPTY, does a full load and ignores filterResult;
     * later calls only forward a changed filter selection to filterRelay.
     */
    fun getMain(
        filterResult: CommonFilterResult? = null,
        id: String? = null
    ) {
        val selectedFilters = filterResult?.selectedFilters
        if (currentState == State.EMPTY) {
            onNext(loadingSubject, true)
            // The chain runs style, then saved filters, then the first page, and a State is
            // emitted only if all three succeed; any failure goes to the error branch.
            repository.getBlogStyle(id = id)
                .flatMapSingle { blogStyle ->
                    repository.getCurrentFilters(id = id)
                        .flatMap { filtersResponse ->
                            paginationModel.onLoadNext(
                                BlogMainPaginationModel.Params(
                                    filters = filtersResponse.toSet(),
                                    style = blogStyle.screen?.blogItemStyle,
                                    id = id
                                )
                            ).map { state ->
                                State(
                                    style = blogStyle,
                                    items = state,
                                    filters = filtersResponse.toSet(),
                                    id = id
                                )
                            }
                        }
                }
                .composeScheduler(schedulerRx2)
                .subscribe(
                    {
                        stateSubject.onNext(it)
                        onNext(loadingSubject, false)
                    },
                    {
                        displayError(errorHandler, it)
                        onNext(loadingSubject, false)
                    }
                ).addDisposable()
        } else if (filterResult != defaultCommonFilterResult &&
            selectedFilters != null &&
            currentState.filters != selectedFilters
        ) {
            // Reached only after the first load, when the result is not the default, has
            // selections, and differs from the stored filters; for example, reselecting the
            // current filters does nothing.
            filterRelay.accept(selectedFilters)
        }
    }

    fun loadNextPage() {
        // Returns early whenever blockLoadMore rejects the current state, which avoids a new
        // request.
        if (blockLoadMore(currentState)) return

        // Uses the bottom bar loading type, so the full-screen loading flag is left alone while
        // paging.
        onNext(loadingSubject, true, LoadingType.IndeterminateBarBottom)
        paginationModel.onLoadNext(
            BlogMainPaginationModel.Params(
                filters = currentState.filters.orEmpty(),
                style = currentState.style.screen?.blogItemStyle,
                id = currentState.id
            )
        )
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    // Replaces the items with whatever list the pagination model emits.
                    stateSubject.onNext(currentState.copy(items = it))
                    onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                },
                {
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false, LoadingType.IndeterminateBarBottom)
                }
            ).addDisposable()
    }

    /**
     * Reports whether paging should stop: true for a null state or no items.
     */
    private fun blockLoadMore(state: State?): Boolean {
        return state?.items.isNullOrEmpty()
    }

    fun onClickBlogItem(item: CommonLazyItem) {
        if (item is BlogDisplayItem) {
            // An empty link is only logged, and the tap is still tracked and navigated.
            if (item.link.isEmpty()) Timber.e("Error the blog item link is not valid: $item")

            // Send analytics event
            tracker.sendEvent(BlogEventAnalytic.ItemTapped(item))

            onNext(navigationSubject, FlowChromeCustomTabs(item.link))
        }
    }

    /**
     * Sends an empty set, which distinctUntilChanged drops if the last set was already empty.
     */
    fun clearFilters() {

        // Send filter analytics event
        tracker.sendEvent(BlogEventAnalytic.EmptyClearFiltersTapped)

        // Force default filter
        filterRelay.accept(setOf())
    }

    data class State(
        val style: BlogStyle,
        val items: List<CommonLazyItem>,
        val filters: Set<FilterParamValue>?,
        val id: String?
    ) : Mvvm.State, Parcelable {

        /**
         * Only an empty, non-null filter set gives Empty; no items with null filters gives
         * FilteredEmpty, because a null size is never 0.
         */
        val displayType = when {
            items.isEmpty() && filters?.size == 0 -> {
                BlogMainDisplayState.Empty
            }
            items.isEmpty() && filters?.size != 0 -> {
                BlogMainDisplayState.FilteredEmpty
            }
            else -> BlogMainDisplayState.Data
        }

        /**
         * True only when the screen style shows filters and the filter set is null or non-empty.
         */
        val areFiltersEnabled =
            style.screen?.showFilter == true && (filters == null || filters.isNotEmpty())

        /**
         * Counts the values of the first string-list filter; for example, one list holding three
         * values gives 3, and null, empty params, no list, or a null value give 0.
         */
        val filterCount: Int = filters
            ?.takeUnless { it.isEmptyParams() }
            ?.firstOrNull { it is FilterParamStringList }
            ?.let { (it as FilterParamStringList).value?.size }
            ?: 0

        override fun describeContents() = 0

        companion object {
            /**
             * Used as the not-loaded marker, so a loaded state that equals it would be treated as
             * unloaded.
             */
            val EMPTY = State(BlogStyle(null), emptyList(), emptySet(), null)

            @JvmField
            val CREATOR = object : Parcelable.Creator<State> {
                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): State = with(parcel) {
                    State(
                        style = parcelableCreator<BlogStyle>().createFromParcel(this),
                        items = List(readInt()) {
                            readParcelable<CommonLazyItem>(State::class.java.classLoader)
                        } as List<CommonLazyItem>,
                        filters = if (readInt() == 0) null else {
                            val size = readInt()
                            val set = LinkedHashSet<FilterParamValue?>(size)
                            repeat(size) {
                                set.add(readParcelable<FilterParamValue>(State::class.java.classLoader))
                            }
                            set as Set<FilterParamValue>
                        },
                        id = readString()
                    )
                }

                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }

        /**
         * Any change to this order must be mirrored in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
            style.writeToParcel(this, flags)
            writeInt(items.size)
            items.forEach {
                writeParcelable(it, flags)
            }
            if (filters==null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(filters.size)
                filters.forEach {
                    writeParcelable(it, flags)
                }
            }
            writeString(id)
        }
    }

    companion object {
        /**
         * Default delay for the filter debounce when none is passed in.
         */
        private const val DEFAULT_SEARCH_DELAY_MILLISECONDS = 1500L
    }
}
