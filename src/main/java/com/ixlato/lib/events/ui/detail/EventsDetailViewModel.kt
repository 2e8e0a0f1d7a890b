/*
 * Loads one event's detail into a State of list items, a title and a background colour, and turns
 * item actions into navigation flows. getEvent stores its params, then fetches the event and the
 * events style together, zips them into a State, caches it and pushes it to stateSubject.
 * onActionClicked reads those stored params for analytics before resolving the action.
 */
package com.ixlato.lib.events.ui.detail

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.events.analytics.EventsEventAnalytic
import com.ixlato.lib.events.api.EventsRepository
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable

class EventsDetailViewModel(
    private val repository: EventsRepository,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker
) : DhBaseViewModel<EventsDetailViewModel.State>() {

    /**
     * Set only by a successful load; once it is set, getEvent re-emits it whatever params are
     * passed.
     */
    private var state: State? = null

    /**
     * Null until getEvent runs, and while it is null onActionClicked sends no analytics event.
     */
    private var params: EventsDetailParam? = null

    data class State(
        val items: List<CommonListItem>,
        val title: String?,
        val backgroundColor: CommonColor?
    ) : Mvvm.State, Parcelable {
        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State {
                // Reads back in the exact order writeToParcel writes: the item count, then each
                // item, then the title, then the colour.
                val size = parcel.readInt()
                val items = ArrayList<CommonListItem>(size)
                for (i in 0 until size) {
                    // The !! throws if an item reads back as null.
                    items.add(parcel.readParcelable(State::class.java.classLoader)!!)
                }
                return State(
                    items,
                    parcel.readString(),
                    parcel.readParcelable(State::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * For example, two items and a title are written as the int 2, item, item, the string,
         * then the colour.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(items.size)
            items.forEach { dest.writeParcelable(it, flags) }
            dest.writeString(title)
            dest.writeParcelable(backgroundColor, flags)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    fun getEvent(params: EventsDetailParam) {
        this.params = params

        // A previously loaded state is re-emitted instead of loading again
        val state = this.state
        if (state != null) {
            stateSubject.onNext(state)
        } else {
            // The loading flag is raised before the request; both the success path and the error
            // path lower it again.
            onNext(loadingSubject, true)

            val event = repository
                .getEvent(params.id)
                .toObservable()

            val eventStyle = repository
                .getEventsStyle()

            // Zip waits for one value from each source; the event's pair gives the item list
            // (second) and the colour (first). When the style has no screen title, params.name is
            // used as the title.
            Observable
                .zip(
                    event,
                    eventStyle,
                    { e, s ->
                        State(e.second, s.screen?.title ?: params.name, e.first)
                    }
                )
                .composeScheduler(schedulerRx2)
                .subscribe(
                    { state ->
                        this.state = state
                        stateSubject.onNext(state)
                        onNext(loadingSubject, false)
                    },
                    { e ->
                        displayError(errorHandler, e)
                        onNext(loadingSubject, false)
                    }
                )
                .also { disposable -> addDisposableKt(disposable) }
        }
    }

    fun onActionClicked(action: CommonAction) {
        params?.also {
            // A null name is sent as an empty string.
            tracker.sendEvent(EventsEventAnalytic.DetailItemTapped(it.id, it.name ?: "", action))
        }
        // Each tap makes a new subscription; if it fails, the error goes to onErrorToResult and no
        // navigation is emitted.
        actionHandler
            .getFlowForAction(action)
            .composeScheduler(schedulerRx2)
            .subscribe({ flow ->
                onNext(navigationSubject, flow)
            }, { e -> errorHandler.onErrorToResult(e) })
            .also { addDisposableKt(it) }
    }

}
