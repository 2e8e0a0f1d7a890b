/*
 * Loads one location's detail from the repository into a parcelable State and turns item taps into
 * tracked navigation events. The first successful getDetail result is cached in currentState, so
 * later calls re-emit it and skip the network. The loading flag is switched off on both success
 * and error. onItemClicked reads the cached name for its analytics event, so a tap before any load
 * reports an empty name.
 */
package com.ixlato.lib.locations.ui.detail

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.locations.api.LocationsRepository
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class LocationsDetailViewModel(
    private val locationId: String,
    private val repository: LocationsRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<LocationsDetailViewModel.State>() {
    /**
     * Set only by updateState after a successful load; while it is null, getDetail fetches from
     * the repository.
     */
    private var currentState: State? = null

    fun getDetail() {
        // An already loaded state is re-emitted instead of fetching again
        currentState?.let { stateSubject.onNext(it); return }
        onNext(loadingSubject, true)
        repository.getLocationDetail(locationId)
            .composeScheduler(schedulerRx2)
            .subscribe({
                // A missing item list becomes an empty list, so State.items is never null.
                val state = State(it.backgroundColor, it.items ?: emptyList(), it.name)
                updateState(state)
                onNext(loadingSubject, false)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }).addDisposable()
    }

    fun onItemClicked(item: CommonLazyItem, action: CommonAction) {
        tracker.sendEvent(LocationsDetailAnalyticEvent.TapAction(locationId, currentState?.name ?: "", action))
        actionHandler.getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe({
                // Each value the action's flow emits is forwarded as a navigation event.
                onNext(navigationSubject, it)
            }, {
                Timber.e(it, "Error navigating with item: $item action: $action")
            }).addDisposable()
    }

    private fun updateState(newState: State) {
        currentState = newState
        stateSubject.onNext(newState)
    }

    data class State(
        val backgroundColor: CommonColor?,
        val items: List<CommonLazyItem>,
        val name: String?
    ) : Mvvm.State, Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them: color, item count, that many
         * items, then name. An item that reads back as null is skipped, so the rebuilt list can be
         * shorter than the count.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(State::class.java.classLoader),
            ArrayList<CommonLazyItem>().apply {
                repeat(parcel.readInt()) {
                    parcel.readParcelable<CommonLazyItem>(State::class.java.classLoader)
                        ?.let { add(it) }
                }
            },
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(backgroundColor, flags)
            // This count prefix tells the parcel constructor how many items to read back.
            parcel.writeInt(items.count())
            items.forEach {
                parcel.writeParcelable(it, flags)
            }
            parcel.writeString(name)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel) = State(parcel)

            override fun newArray(size: Int) = arrayOfNulls<State>(size)
        }
    }
}
