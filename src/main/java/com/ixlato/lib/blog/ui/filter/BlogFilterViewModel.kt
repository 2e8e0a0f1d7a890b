/*
 * Drives a blog filter screen: it loads the filter options and current selection, tracks the
 * user's edits, and then either saves them through the repository or hands them back to a parent
 * screen. Loading zips two repository streams into one State, and every later action emits a copy
 * of the latest State. The baseline selection is written to SavedStateHandle when loaded and in
 * onCleared and read back in init, so it survives the view model being recreated. One of the
 * getFilters overloads must run first, because the other handlers do nothing until a State has
 * been emitted.
 */
package com.ixlato.lib.blog.ui.filter

import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.analytics.BlogEventAnalytic
import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.filter.CommonFilterFlowClose
import com.ixlato.lib.milton.common.filter.CommonFilterNested
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.milton.paramvalue.isNotEmptyParams
import com.ixlato.lib.milton.paramvalue.updateParam
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class BlogFilterViewModel(
    private val repository: BlogRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<BlogFilterViewModel.State>() {

    /**
     * Null until the first State is emitted, which is why handlers that use it with ?. quietly do
     * nothing before loading.
     */
    private fun getCurrentState(): State? = stateSubject.value
    private var initialSelectedFilters: Set<FilterParamValue>

    override fun onCleared() {
        super.onCleared()
        // Writing the baseline here lets init restore it when the view model is recreated with the
        // same SavedStateHandle.
        savedStateHandle[STATE_INITIAL_SELECTED_FILTERS] = initialSelectedFilters
    }

    /**
     * Only the nested getFilters overload sets this, and nothing resets it, so
     * onApplyButtonClicked pops back instead of saving for the rest of this instance's life.
     */
    private var isNested: Boolean = false

    companion object {
        private const val STATE_INITIAL_SELECTED_FILTERS = "state_initial_selected_filters"
    }

    init {
        // Falls back to an empty set when nothing was saved, so matchesInitialSelectedFilters
        // treats a fresh screen as having no baseline.
        initialSelectedFilters = savedStateHandle[STATE_INITIAL_SELECTED_FILTERS] ?: emptySet()
    }

    fun getFilters(id: String? = null) {
        val state = getCurrentState()
        // An existing State is re-emitted as is, so the repository is not queried again once data
        // is loaded.
        if (state != null) {
            stateSubject.onNext(state)
        } else {
            onNext(loadingSubject, true)
            getFilterHelper(
                repository.getFilterOptions(id),
                repository.getCurrentFilters(id).toObservable(),
                id
            )
        }
    }

    fun getFilters(filter: NestedFilterParams, id: String? = null) {
        isNested = true
        // Starts from the options and selection passed in, with the apply button hidden, and
        // leaves initialSelectedFilters unchanged.
        stateSubject.onNext(
            State(filter.commonFilter, filter.selectedFilters, false, id.orEmpty())
        )
    }

    private fun getFilterHelper(
        filterOptionsRepo: Observable<CommonFilter>,
        currentFiltersRepo: Observable<List<FilterParamValue>>,
        id: String? = null
    ) {
        // zip emits only after both streams have produced an item, and the loaded selection
        // becomes the baseline for later comparisons.
        Observable.zip(filterOptionsRepo, currentFiltersRepo, { filterOptions, currentFilters ->
            val currentFiltersSet = currentFilters.toSet()
            initialSelectedFilters = currentFiltersSet
            savedStateHandle[STATE_INITIAL_SELECTED_FILTERS] = currentFiltersSet
            State(
                filterOptions,
                currentFiltersSet,
                false,
                id.orEmpty()
            )
        })
            .composeScheduler(schedulerRx2)
            .subscribe({ updatedState ->
                stateSubject.onNext(updatedState)
                // The loading flag is cleared on both success and error, so the spinner never
                // stays up after a finished request.
                onNext(loadingSubject, false)
            }, { error ->
                displayError(errorHandler, error)
                onNext(loadingSubject, false)
            }).addDisposableKt()
    }

    fun onFilterUpdated(filter: FilterParamValue) {
        getCurrentState()?.let { state ->
            val newFilters = state.selectedFilters.updateParam(filter, true)
            // A change shows the apply button, and a later update that leaves the set unchanged
            // keeps it shown. The baseline is not used, since a nested screen has none loaded.
            stateSubject.onNext(
                state.copy(
                    selectedFilters = newFilters,
                    showApplyButton = state.showApplyButton || newFilters != state.selectedFilters
                )
            )
        }
    }

    fun onFilterOptionClicked(child: CommonFilter) {
        // The nested screen receives this child and the full current selection, so edits made
        // there are applied to every selected filter.
        val nestedFilterParams = NestedFilterParams(
            child,
            getCurrentState()?.selectedFilters.orEmpty()
        )

        onNext(
            navigationSubject,
            BlogFilterFragment.NestedFlow(nestedFilterParams)
        )
    }

    fun onApplyButtonClicked() {
        tracker.sendEvent(BlogEventAnalytic.ApplyFiltersTapped)
        getCurrentState()?.also { state ->
            if (state.showApplyButton && !isNested) {
                repository.updateSelectedFilters(
                    getCurrentState()?.feedType,
                    getCurrentState()?.selectedFilters.orEmpty()
                ).composeScheduler(schedulerRx2)
                    .subscribe({
                        getCurrentState()?.copy(selectedFilters = getCurrentState()?.selectedFilters.orEmpty())
                            ?.also(stateSubject::onNext)
                        onNext(loadingSubject, false)
                        // The close event carries the selection and feedType, built by
                        // toCloseFlow.
                        onNext(navigationSubject, state.toCloseFlow())
                    }, { error ->
                        displayError(errorHandler, error)
                        onNext(loadingSubject, false)
                    }).addDisposableKt()
            } else if (state.showApplyButton && isNested) {
                // A nested screen returns its options and selection to the screen that opened it,
                // without saving.
                onNext(
                    navigationSubject,
                    BlogFilterFragment.FlowPopFragment(
                        NestedFilterParams(
                            state.filterOptions,
                            state.selectedFilters
                        )
                    )
                )
            } else {
                // Reached when the apply button is not shown, for example right after a nested
                // start, so the tap is only logged.
                Timber.e("Error you enabledApplyButton is false state: ${getCurrentState()}")
            }
        }
    }

    fun onNewFilterParams(nestedFilterParams: NestedFilterParams) {
        getCurrentState()?.also {
            stateSubject.onNext(
                it.copy(
                    selectedFilters = nestedFilterParams.selectedFilters,
                    showApplyButton = !matchesInitialSelectedFilters(nestedFilterParams.selectedFilters)
                )
            )
        }
    }

    fun onClearFiltersClicked() {
        tracker.sendEvent(BlogEventAnalytic.ClearFiltersTapped)
        // If clearSelectedFilters returns null, no State is emitted.
        getCurrentState()?.also { state ->
            state.clearSelectedFilters(true)
                ?.also { updatedState -> stateSubject.onNext(updatedState.copy(selectedFilters = updatedState.selectedFilters)) }
        }
    }

    private fun matchesInitialSelectedFilters(selected: Set<FilterParamValue>): Boolean {
        // && binds tighter than ||, so this is true when both sets are empty by params or when the
        // two sets are equal.
        return selected.isEmptyParams() && initialSelectedFilters.isEmptyParams() || selected == initialSelectedFilters
    }

    private fun State.toCloseFlow(): CommonFilterFlowClose {
        return CommonFilterFlowClose(CommonFilterResult(selectedFilters, feedType), "filters_result")
    }

    @Parcelize
    data class State(
        private val _filterOptions: CommonFilter,
        val selectedFilters: Set<FilterParamValue>,
        val showApplyButton: Boolean,
        val feedType: String
    ) : Mvvm.State {
        /**
         * Not parcelled, so it is rebuilt from _filterOptions and selectedFilters whenever a State
         * is created, and each nested entry's suffix reflects the current selection.
         */
        @IgnoredOnParcel
        val filterOptions: CommonFilter = _filterOptions.copy(
            _filters = _filterOptions.filters.map {
                (it as? CommonFilterNested)?.getUpdatedFilterSuffix(selectedFilters) ?: it
            }
        )

        // Mark as true if any of the filter menu options match pre-selected filters.
        @IgnoredOnParcel
        val showClearButton = selectedFilters.isNotEmptyParams() &&
                filterOptions.filters.any { filter -> selectedFilters.any { selectedFilter -> filter.filterKeys.contains(selectedFilter.key) } }
    }
}

/**
 * A null shouldEnableApply keeps the current apply-button flag, and selections whose keys no
 * current option owns survive the clear.
 */
internal fun BlogFilterViewModel.State.clearSelectedFilters(
    shouldEnableApply: Boolean? = null
): BlogFilterViewModel.State = copy(
    selectedFilters = selectedFilters.filterNot { selectedFilter ->
        filterOptions.filters.any { commonFilterItem ->
            commonFilterItem.filterKeys.contains(selectedFilter.key)
        }
    }.toSet(),
    showApplyButton = shouldEnableApply ?: showApplyButton
)

internal fun CommonFilterNested.getUpdatedFilterSuffix(
    selectedFilters: Set<FilterParamValue>
) = copy(
    children = children?.map {
        it?.copy(
            category = it.category?.copy(
                value = if (selectedFilters.isEmpty()) {
                    "${it.category?.value}"
                } else {
                    "${it.category?.value} ${it.suffix(selectedFilters)}"
                }
            )
        )
    }
)

internal fun CommonFilterNested.NestedListItems.suffix(selectedFilters: Set<FilterParamValue>): String {
    val selectedFiltersSum = selectedFilters
        .filter { selectedFilter ->
            filter?.filters?.flatMap { it.filterKeys }?.contains(selectedFilter.key) == true
        }
        .sumOf {
            it.count()
        }
    // The suffix appears only when categorySuffix contains {num}; for example, "{num} selected"
    // with counts 2 and 1 becomes "3 selected", and otherwise the result is empty.
    return categorySuffix
        ?.takeIf { it.contains("{num}") }
        ?.replace("{num}", "$selectedFiltersSum")
        .orEmpty()
}
