/*
 * Loads one specialty detail from the repository, caches it as the current state and publishes it
 * to the screen, and turns item taps into tracking events and navigation. getDetail should run
 * before taps, because onItemClick reports the cached id and title. Both methods run their streams
 * on the injected schedulers and register the subscriptions with the base class.
 */
package com.ixlato.lib.specialties.ui.detail

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.ixlato.lib.specialties.api.SpecialtiesRepository
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class SpecialtiesDetailViewModel(
    private val repository: SpecialtiesRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker,
) : DhBaseViewModel<SpecialtiesDetailViewModel.State>() {

    /**
     * Stays EMPTY until a load succeeds, and a failed load leaves the earlier detail in place.
     */
    private var currentState: State = State.EMPTY

    fun getDetail(id: String) {
        // Re-emit the cached state when the same detail is already loaded
        if (currentState != State.EMPTY && id == currentState.id) {
            stateSubject.onNext(currentState)
            return
        }
        onNext(loadingSubject, true)
        // A null id in the result falls back to the requested id, so the cache check above matches
        // on the next call; null items become an empty list.
        val disposable = repository.getDetail(id).composeScheduler(
            schedulerRx2
        )
            .subscribe({ presentable ->
                currentState = currentState.copy(
                    id = presentable.id ?: id,
                    title = presentable.title,
                    backgroundColor = presentable.backgroundColor,
                    items = presentable.items ?: emptyList()
                )
                stateSubject.onNext(currentState)
                onNext(loadingSubject, false)
            },
                {
                    // Loading is switched off after the error is shown, matching the success path.
                    displayError(errorHandler, it)
                    onNext(loadingSubject, false)
                })
        addDisposableKt(disposable)
    }

    fun onItemClick(
        item: CommonLazyItem,
        commonAction: CommonAction
    ) {
        // The event is sent before the action is resolved and uses the cached id and title, which
        // are null if no detail has loaded yet.
        tracker.sendEvent(
            SpecialtiesDetailAnalyticEvents.ActionTap(
                currentState.id,
                currentState.title,
                commonAction
            )
        )
        val disposable = actionHandler.getFlowForAction(commonAction).composeScheduler(schedulerRx2)
            .subscribe({
                onNext(navigationSubject, it)
            }) {
                Timber.e(it, "Error handling action: $commonAction for item $item")
            }
        addDisposableKt(disposable)
    }

    @Parcelize
    data class State(
        val id: String?,
        val title: String?,
        val backgroundColor: CommonColor? = null,
        val items: List<CommonListItem>
    ) : Mvvm.State {
        companion object {
            val EMPTY = State(null, null, backgroundColor = null, emptyList())
        }
    }
}
