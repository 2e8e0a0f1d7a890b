/*
 * Holds the filter screen's state and reacts to its user actions. getFilters must run first: it
 * takes the filter style from the params or the repository and stores the first State, and the
 * edit, apply and clear handlers act only once that State exists. updateState keeps the stored
 * field and the emitted stream in step. Apply sends the selected set, keyed by the params' result
 * key, as a close event on the navigation stream.
 */
package com.ixlato.lib.gozio.ui.filters

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.gozio.analytics.GozioAnalyticEvents
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.filter.CommonFilterFlowClose
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.updateParam
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import io.reactivex.Observable

import timber.log.Timber

class GozioFiltersViewModel(
    private val repository: GozioRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker,
) : DhBaseViewModel<GozioFiltersViewModel.State>() {

    /**
     * Snapshot of the screen that is also written to and read back from a Parcel by hand.
     */
    data class State(
        val params: GozioFilterParams,
        val selected: Set<FilterParamValue>,
        val filterStyle: CommonFilter,
        val enabledApplyButton: Boolean,
    ) : Mvvm.State, Parcelable {

        // True when any selected value belongs to one of the shown filters
        val showClearButton = {
            selected.isNotEmpty() && filterStyle.filters.any { item -> selected.any { item.filterKeys.contains(it.key) } }
        }()

        companion object {
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<State> {
                    // Reads fields in exactly the order writeToParcel writes them: params, a
                    // count, that many values, the style, then the flag. Changing one side without
                    // the other corrupts the read.
                    override fun createFromParcel(parcel: Parcel): State {
                        val params = GozioFilterParams.CREATOR.createFromParcel(parcel)
                        val selected = mutableSetOf<FilterParamValue>()
                        val selectedSize = parcel.readInt()
                        // For example, a count of 2 reads two values, and a null value or a null
                        // style throws.
                        repeat(selectedSize) {
                            val item = parcel.readParcelable<FilterParamValue>(State::class.java.classLoader)
                            selected.add(item!!)
                        }
                        val filterStyle = parcel.readParcelable<CommonFilter>(State::class.java.classLoader)
                        val enabledApplyButton: Boolean = parcel.readInt() != 0
                        return State(params, selected, filterStyle!!, enabledApplyButton)
                    }

                    override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            params.writeToParcel(parcel, flags)
            parcel.writeInt(selected.size)
            selected.forEach { parcel.writeParcelable(it, flags) }
            parcel.writeParcelable(filterStyle, flags)
            parcel.writeInt(if (enabledApplyButton) 1 else 0)
        }
    }

    /**
     * The last emitted state. It stays null until the first load succeeds, and until then the
     * action handlers do nothing.
     */
    private var state: State? = null

    fun getFilters(params: GozioFilterParams) {
        // With a stored state, this re-emits it without showing loading or calling the repository.
        state?.let {
            stateSubject.onNext(it)
        } ?: run {
            onNext(loadingSubject, true)
            // Filters passed in the params win, and the repository is asked only when they are
            // null.
            val filters = params.filters?.let { Observable.just(it) } ?: repository.getGozioFilters()
            filters
                .map {
                    // Keeps any selection already stored, otherwise starts from the params'
                    // selection. Apply starts disabled until an edit or a clear.
                    val selected = state?.selected ?: params.selected
                    State(params = params, selected = selected, filterStyle = it, enabledApplyButton = false)
                }
                .composeScheduler(schedulerRx2)
                .subscribe(
                    {
                        updateState(it)
                        onNext(loadingSubject, false)
                    },
                    { e ->
                        displayError(errorHandler, e)
                        onNext(loadingSubject, false)
                    },
                )
                .addDisposableKt()
        }
    }

    fun onFilterUpdated(filter: FilterParamValue) {
        // Every edit marks the apply button enabled, whatever the resulting set is.
        state?.let {
            updateState(
                it.copy(
                    selected = it.selected.updateParam(filter, true),
                    enabledApplyButton = true,
                ),
            )
        }
    }

    fun onApplyButtonClicked() {
        tracker.sendEvent(GozioAnalyticEvents.FilterApply)
        // The analytics event above is sent even when no state exists or apply is disabled, but
        // navigation happens only when it is enabled.
        state?.let {
            if (it.enabledApplyButton) {
                onNext(navigationSubject, it.toCloseFlow())
            } else {
                Timber.e("Error you enabledApplyButton is false " + "state: $state")
            }
        }
    }

    fun onClearFiltersClicked() {
        tracker.sendEvent(GozioAnalyticEvents.FilterClear)
        state?.let {
            updateState(it.clearSelectedFilters())
        }
    }

    /**
     * Single write path, so the stored field and the stream always hold the same state.
     */
    private fun updateState(newState: State) {
        state = newState
        stateSubject.onNext(newState)
    }

    private fun State.toCloseFlow() = CommonFilterFlowClose(CommonFilterResult(this.selected), params.onResultKey)
}
