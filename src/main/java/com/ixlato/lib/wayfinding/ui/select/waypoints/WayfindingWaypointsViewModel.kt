/*
 * Loads the waypoints for one building and category through the repository, keeps them in the view
 * model and publishes them as State. It also routes list-item taps either to a close-with-result
 * navigation flow or to the shared action handler. The cached list is seeded from the
 * SavedStateHandle at construction and written back on each load, so getWaypoints only calls the
 * repository while that list is empty. Loading, state and navigation all go out through the base
 * class subjects.
 */
package com.ixlato.lib.wayfinding.ui.select.waypoints

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.wayfinding.api.WayfindingRepository
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectActivity
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectAnalyticEvent
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingListItemAction

class WayfindingWaypointsViewModel(
    private val repository: WayfindingRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker = DhTrackerSingleton,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<WayfindingWaypointsViewModel.State>() {

    /**
     * Falls back to an empty list when nothing was saved. Because empty means "not loaded yet", a
     * category that really has no waypoints is fetched again on every getWaypoints call.
     */
    private var allWaypoints: List<CommonLazyItem> =
        savedStateHandle.get(OUT_STATE_ALL_WAYPOINTS) ?: listOf()

    override var defaultLoadingType: LoadingType = LoadingType.IndeterminateCircleFullContent

    override fun onCleared() {
        super.onCleared()
        // The cache is saved into the handle on each load and again here when the view model is
        // cleared.
        savedStateHandle[OUT_STATE_ALL_WAYPOINTS] = allWaypoints
    }

    @SuppressLint("CheckResult")
    fun getWaypoints(buildingId: Int, categoryId: Int) {
        // A non-empty cache is reused without comparing buildingId or categoryId to those of the
        // earlier load.
        if (allWaypoints.isEmpty()) {
            onNext(loadingSubject, true)
            addToDisposables(
                repository.getWaypoints(buildingId, categoryId)
                    .compose(scheduler.schedule())
                    .subscribe({
                        allWaypoints = it
                        savedStateHandle[OUT_STATE_ALL_WAYPOINTS] = allWaypoints
                        stateSubject.onNext(State(allWaypoints))
                        // The loading indicator is switched off on both the success and the error
                        // path, so it never stays on after the request ends.
                        onNext(loadingSubject, false)
                    }, {
                        displayError(errorHandler, it)
                        onNext(loadingSubject, false)
                    })
            )
        } else {
            stateSubject.onNext(State(allWaypoints))
        }
    }

    fun handleAction(action: CommonAction) {
        // Waypoint taps are handled here: they send a tap event and then close the flow with the
        // chosen text and id. Every other action goes to the shared handler.
        if (action is WayfindingListItemAction.WaypointSelectAction) {
            tracker.sendEvent(WayfindingSelectAnalyticEvent.TapPoint(
                action.text,
                action.id
            ))
            onNext(
                navigationSubject,
                WayfindingSelectActivity.FlowCloseWaypointSelected(
                    WayfindingSelectedResult(action.text, action.id)
                )
            )
        } else {
            addDisposableKt(
                actionHandler.getFlowForAction(action)
                    .composeScheduler(scheduler)
                    .subscribe({
                        onNext(navigationSubject, it)
                    }, {
                        // Errors from other actions go through onErrorToResult rather than
                        // displayError.
                        errorHandler.onErrorToResult(it)
                    })
            )
        }
    }

    data class State(
        val items: List<CommonLazyItem>
    ) : Mvvm.State, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count is written first so createFromParcel knows how many items to read back,
            // and the items must be read in the same order they are written.
            parcel.writeInt(items.size)
            items.forEach {
                parcel.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State {
                val list = mutableListOf<CommonLazyItem?>()
                val listSize = parcel.readInt()
                // List(listSize) serves only to repeat the read listSize times, and each
                // readParcelable call consumes the next item written. For example, a count of 3
                // means three reads.
                List(listSize) {
                    list.add(parcel.readParcelable(State::class.java.classLoader))
                }
                @Suppress("UNCHECKED_CAST")
                return State(list as List<CommonLazyItem>)
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val OUT_STATE_ALL_WAYPOINTS = "out_state_all_waypoints"
    }
}
