/*
 * Holds the state of the provider filter screen. It loads the available filters once from the
 * repository, tracks the filter values the user has selected, and emits a close navigation
 * carrying that selection when apply is pressed. Every change goes through updateState, which
 * stores the state in a private field and also pushes it to stateSubject, so the view and later
 * calls see the same value. getFilters must run first, because the update, apply and clear
 * handlers do nothing while state is null. State is Parcelable and is written and read field by
 * field.
 */
package com.ixlato.lib.providers.ui.filter

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.common.filter.CommonFilterFlowClose
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.updateParam
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class ProvidersFilterViewModel(
    private val repository: ProvidersRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<ProvidersFilterViewModel.State>() {

    /**
     * This is a cached copy of the last emitted state. It stays null until the first repository
     * load succeeds.
     */
    private var state: State? = null

    data class State(
        val params: ProvidersFilterParams,
        val selected: Set<FilterParamValue>,
        val filterStyle: CommonFilter,
        val enabledApplyButton: Boolean
    ) : Mvvm.State, Parcelable {

        /**
         * This is true only when some selected value's key belongs to one of the shown filters.
         * For example, selected key a with filters keyed only by b gives false.
         */
        val showClearButton : Boolean = selected.isNotEmpty() && filterStyle.filters.any { filterStyle ->
                selected.any { filterParamValue ->
                    filterStyle.filterKeys.contains(filterParamValue.key)
                }
            }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<State> = Creator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The fields are written in a fixed order that createFromParcel reads back: params, the
         * count, each selected value, the filter style, then the flag as 1 or 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            params.writeToParcel(out, flags)
            out.writeInt(selected.size)
            selected.forEach { out.writeParcelable(it, flags) }
            out.writeParcelable(filterStyle as Parcelable, flags)
            out.writeInt(if (enabledApplyButton) 1 else 0)
        }

        class Creator : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State {
                val params = ProvidersFilterParams.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val selected = mutableSetOf<FilterParamValue>()
                repeat(size) {
                    selected.add(parcel.readParcelable(State::class.java.classLoader)!!)
                }
                return State(
                    params,
                    selected,
                    parcel.readParcelable(State::class.java.classLoader)!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls<State>(size)
            }
        }
    }


    fun getFilters(params: ProvidersFilterParams) {
        val localState = this.state
        // A cached state is re-emitted instead of being reloaded, so calling this again keeps the
        // user's current selection.
        if (localState != null) {
            stateSubject.onNext(localState)
        } else {
            onNext(loadingSubject, true)
            // The selection falls back to params.selected only when no state is cached. Apply
            // starts disabled until the user changes something.
            val disposable =
                repository.getFilters()
                    .map { filters ->
                        State(
                            params = params,
                            filterStyle = filters,
                            selected = state?.selected ?: params.selected,
                            enabledApplyButton = false
                        )
                    }
                    .composeScheduler(schedulerRx2)
                    .subscribe({ state ->
                        updateState(state)
                        onNext(loadingSubject, false)
                    }, { error ->
                        displayError(errorHandler, error)
                        onNext(loadingSubject, false)
                    })
            disposable.addDisposable()
        }
    }

    fun onFilterUpdated(filter: FilterParamValue) {
        state?.let {
            // Any update enables apply, even when the resulting selection equals the old one.
            val updatedSelectedFilters = it.selected.updateParam(filter, true)
            val newState =
                it.copy(selected = updatedSelectedFilters, enabledApplyButton = true)
            updateState(
                newState
            )
        }
    }

    fun onApplyButtonClicked() {
        // The tap is tracked even when no state exists or apply is disabled.
        tracker.sendEvent(ProviderFilterAnalyticEvent.TapApplyFilter)
        state?.let { localState ->
            if (localState.enabledApplyButton) {
                onNext(navigationSubject, localState.toCloseFlow())
            } else {
                Timber.e("Error you enabledApplyButton is false state: ${this.state}")
            }
        }
    }

    fun onClearFiltersClicked() {
        tracker.sendEvent(ProviderFilterAnalyticEvent.TapClearFilter)
        // clearSelectedFilters never returns null, so null here only means no state has loaded
        // yet.
        state?.clearSelectedFilters()?.let { newState ->
            updateState(newState)
        }
    }

    private fun updateState(newState: State) {
        this.state = newState
        stateSubject.onNext(newState)
    }

    private fun State.toCloseFlow() = CommonFilterFlowClose(
        data = CommonFilterResult(selectedFilters = selected),
        key = params.onResultKey
    )
}
