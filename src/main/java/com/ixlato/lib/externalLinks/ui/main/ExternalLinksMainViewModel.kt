/*
 * Loads an external-links screen from the repository, keeps the result in memory and publishes it
 * as view state, raising the loading flag while the fetch runs. Click handlers send a tap
 * analytics event tagged with the cached id and type. They then turn the item's action into a
 * navigation flow through the action handler and emit it on the navigation subject. State derives
 * its list layout from the screen's column count.
 */
package com.ixlato.lib.externalLinks.ui.main

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.externalLinks.analytics.ExternalLinksEventAnalytic
import com.ixlato.lib.externalLinks.api.ExternalLinksRepository
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksListItem
import com.ixlato.lib.externalLinks.api.responses.ExternalLinksScreen
import com.ixlato.lib.externalLinks.api.responses.toListOfCommonLazyItem
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class ExternalLinksMainViewModel(
    private val repository: ExternalLinksRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val tracker: DhTracker = DhTrackerSingleton
) : DhBaseViewModel<ExternalLinksMainViewModel.State>() {
    @Parcelize
    data class State(
        val id: String? = null,
        val type: String? = null,
        val screen: ExternalLinksScreen? = null,
        val header: List<CommonLazyItem>
    ) : Mvvm.State {
        // Derived from the screen configuration, so not written to the parcel
        @IgnoredOnParcel
        val singleColumn = screen?.columns?.let { it < 2 }

        /**
         * Dividers are shown when columns is under 2, and also when no column count is known,
         * because singleColumn is then null.
         */
        @IgnoredOnParcel
        val showItemDividers = singleColumn ?: true

        // Multi-column screens group their items into rows of `columns` items
        @IgnoredOnParcel
        val items: List<CommonLazyItem> = screen?.items?.takeIf { it.isNotEmpty() }?.let {
            // A null singleColumn (no column count) also takes the grouping branch, with row size
            // 1. For example, columns = 3 and 7 items gives rows of 3, 3 and 1, because partial
            // windows are kept.
            when (singleColumn) {
                true -> it
                else -> it
                    .windowed(screen?.columns ?: 1, screen?.columns ?: 1, true)
                    .toListOfCommonLazyItem(screen?.columns ?: 1)
            }
        } ?: emptyList()
    }

    /**
     * Set only after a successful load, so a failed load is retried on the next call.
     */
    private var state: State? = null

    /**
     * Once a state is cached it is re-emitted as is, whatever type and id are passed, and no
     * request is made.
     */
    fun getExternalLinks(type: String, id: String?) {
        state?.let {
            stateSubject.onNext(it)
        } ?: run {
            onNext(
                loadingSubject,
                true
            )

            // The header falls back to an empty list when the response has no screen.
            addDisposableKt(
                repository.getExternalLinks(type, id)
                    .map { State(it.id, it.type, it.screen, it.screen?.headerItems ?: emptyList()) }
                    .compose(schedulerRx2.scheduleSingle())
                    .subscribe({ state ->
                        this.state = state
                        stateSubject.onNext(state)
                        onNext(loadingSubject, false)
                    }, {
                        displayError(errorHandler, it)
                        // The loading flag is cleared on failure as well as on success.
                        onNext(loadingSubject, false)
                    })
            )
        }
    }

    fun onItemClicked(item: CommonLazyItem, action: CommonAction) {
        when {
            // A list item is checked first. Otherwise a grid-row action is unwrapped.
            item is ExternalLinksListItem -> {
                tracker.sendEvent(
                    ExternalLinksEventAnalytic.ExternalLinksItemTapped(
                        item,
                        planId = state?.id,
                        subCategory = state?.type ?: ""
                    )
                )
                getFlowForAction(action)
            }

            // The analytics event uses the inner grid item, while navigation uses the action the
            // grid wrapped.
            action is HealthRiskGridRow.GridItemAction -> {
                val gridItem = action.item
                tracker.sendEvent(
                    ExternalLinksEventAnalytic.ExternalLinksItemTapped(
                        gridItem,
                        planId = state?.id,
                        subCategory = state?.type ?: ""
                    )
                )
                getFlowForAction(action.originalAction)
            }

            else -> Timber.e("Unknown external link item clicked")
        }
    }

    /**
     * Unlike onItemClicked, navigation still runs for unrecognised header items; only the
     * analytics event is skipped.
     */
    fun onHeaderItemClicked(item: CommonLazyItem, action: CommonAction) {
        when (item) {
            is ExternalLinksListItem -> {
                tracker.sendEvent(
                    ExternalLinksEventAnalytic.ExternalLinksItemTapped(
                        item,
                        planId = state?.id,
                        subCategory = state?.type ?: ""
                    )
                )
            }

            else -> Timber.e("Unknown header item clicked")
        }
        getFlowForAction(action)

    }

    /**
     * A failed action lookup is only logged, so no navigation flow is emitted and the click does
     * nothing visible.
     */
    private fun getFlowForAction(action: CommonAction) {
        addDisposableKt(
            actionHandler.getFlowForAction(action).composeScheduler(schedulerRx2)
                .subscribe(
                    { flow -> onNext(navigationSubject, flow) },
                    { throwable: Throwable ->
                        Timber.e(
                            throwable,
                            "Error navigating with action: %s",
                            action
                        )
                    })
        )
    }
}
