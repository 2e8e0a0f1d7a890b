/*
 * Keeps the state of a tabbed screen, the loaded SegmentedResponse and the selected tab index, and
 * publishes it through stateSubject. State is Parcelable, so a nullable response and the index can
 * be written out and restored. storeResponse and storeSelectedIndex each copy the current state,
 * replace one field and emit the result. getViewsForTabs reads the current response and turns each
 * segment link into a flow through the action handler.
 */
package com.ixlato.lib.segmentedView.ui

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.toApi
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.segmentedView.api.SegmentedResponse
import kotlinx.coroutines.launch

class SegmentedViewViewModel(
        private val actionHandler: CommonActionHandler,
        private val schedulerRx2: IObservableSchedulerRx2,
        private val errorHandler: Mvvm.ErrorHandler) :
        DhBaseViewModel<SegmentedViewViewModel.State>() {

    data class State(
            val response: SegmentedResponse?,
            val selectedIndex: Int) : Mvvm.State, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A 0 or 1 flag comes before the response so that a null response can be written;
            // createFromParcel reads in the same order, so both must change together.
            if(response == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeParcelable(response, flags)
            }
            parcel.writeInt(selectedIndex)
        }

        companion object {

            /**
             * Used as a fallback when stateSubject has no value yet, with no response and tab 0.
             */
            val INITIAL = State(null, 0)

            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    return State(
                            response =
                                if(parcel.readInt() == 0) {
                                    null
                                } else {
                                    parcel.readParcelable(SegmentedResponse::class.java.classLoader)
                                },
                            selectedIndex = parcel.readInt())
                }

                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    fun getCurrentState() : State {
        return stateSubject.value ?: State.INITIAL
    }

    fun storeResponse(response : SegmentedResponse) {
        // The current state is read when the coroutine runs, so only the response changes and the
        // selected index is kept.
        viewModelScope.launch {
            stateSubject.onNext(getCurrentState().copy(response = response))
        }
    }

    fun storeSelectedIndex(selectedIndex : Int) {
        viewModelScope.launch {
            stateSubject.onNext(getCurrentState().copy(selectedIndex = selectedIndex))
        }
    }

    // Resolves each tab link to its flow synchronously; non-fragment flows become null entries.
    fun getViewsForTabs() : List<FlowFragment?>? {
        // Returns null, not an empty list, when there is no response or its segments are null.
        val response = getCurrentState().response ?: return null
        val segments = response.segments ?: return null
        // Keeps segment order, so entry i belongs to segment i.
        return segments.asSequence()
                .map {
                    CommonActionInternalAppLink(
                            CommonActionInternalAppLink.TYPE,
                            it.link,
                            CommonActionInternalAppLink.Navigation.PUSH.toApi(), null) as CommonAction }
                .map { actionHandler.getFlowForAction(it).blockingGet() }
                .map { it as? FlowFragment }
                .toList()
    }
}
