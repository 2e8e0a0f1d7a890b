/*
 * Loads a page, adjusts it and publishes it as State for the screen, with a loading flag raised
 * before the load and lowered on success or error. A page comes from the repository or a given
 * debug page, has its content shown or hidden by visibility, has any rearrangeable columns
 * reordered by the stored arrangement, and is wrapped with an optional scroll target.
 * onActionClicked and onFinishAutoScroll act on the latest published State, so they do nothing
 * until getView has emitted one.
 */
package com.ixlato.lib.pagebuilder.ui

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.matchSort
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.pagebuilder.analytics.PageBuilderAnalyticTracker
import com.ixlato.lib.pagebuilder.api.PageBuilderRepository
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.api.response.updatePageBasedOnVisibilities
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentColumn
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

data class PageBuilderViewModel(
    private val repository: PageBuilderRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val analyticsTracker: PageBuilderAnalyticTracker,
    internal val pbProvider: PageBuilderProvider
) : DhBaseViewModel<PageBuilderViewModel.State>() {

    /**
     * Reads the last value pushed to stateSubject; null until the first State is emitted.
     */
    private val currentState: State?
        get() = stateSubject.value

    @Parcelize
    data class State(
        val pageBuilderParams: PageBuilderParams,
        val page: PageBuilderPage,
        private val _autoScrollIndex: Int?
    ) : Mvvm.State {
        /**
         * Not written to the parcel; the value is recomputed from _autoScrollIndex whenever a
         * State is built. Out-of-range values become null: with three content items, index 3 gives
         * null, and null content always gives null.
         */
        @IgnoredOnParcel
        val autoScrollIndex: Int? = _autoScrollIndex?.takeIf {
            // validate autoScrollIndex
            val column = page.content ?: return@takeIf false
            it in 0 until column.size
        }
    }

    /**
     * @param debugPage optional page to show instead of loading one.
     * Otherwise, the page is loaded from the repository by the ID from the params.
     */
    fun getView(params: PageBuilderParams, debugPage: PageBuilderPage? = null) {
        onNext(loadingSubject, true)
        val pageObservable = when (debugPage) {
            // The same pageObservable is subscribed again by the flatMap below for every emission
            // of onEpicUserChanged.
            null -> repository.getPage(params.id).toObservable()
            else -> Observable.just(debugPage)
        }
        // Nothing is loaded until onEpicUserChanged emits. Each emission produces a new adjusted
        // page and a new State.
        pbProvider.onEpicUserChanged()
            .flatMap { // emit the page again whenever the epic user changes
                pageObservable.map { page -> page.updatePageBasedOnVisibilities(pbProvider = pbProvider) } // show/hide the content based on its visibilities before rendering it
            }
            .flatMap { page -> adjustForRearrangeableColumn(page, pageId = params.id) }
            .map { page ->
                val rawIndex = params.anchorLinkId?.let { anchorId ->
                    page.content?.indexOfFirst { it.containsId(anchorId) }
                        ?.takeIf { it != -1 }
                }
                // rawIndex is the position of the first top-level content item that contains the
                // anchor id. A miss (-1) or a missing anchor gives null.
                State(params, page, rawIndex)
            }
            .composeScheduler(schedulerRx2)
            .subscribe({ state ->
                stateSubject.onNext(state)
                onNext(loadingSubject, false)
            }, { throwable ->
                displayError(errorHandler, throwable)
                onNext(loadingSubject, false)
            })
            .addDisposableKt()
    }

    /**
     * Fetches the content arrangement only when at least one top-level item is a PageParentColumn
     * flagged rearrangeable. Otherwise the page is emitted unchanged with no repository call.
     */
    private fun adjustForRearrangeableColumn(
        page: PageBuilderPage,
        pageId: String
    ): Observable<PageBuilderPage> {
        val isRearrangeableColumn = { pageProperty: PageProperty ->
            (pageProperty as? PageParentColumn)?.rearrangeable == true
        }
        val contentIsRearrangeable =
            page.content?.any { isRearrangeableColumn(it) } ?: false
        return if (contentIsRearrangeable) {
            // If both id lists are empty, the page is returned as is. disabledItemIds only decides
            // whether to rebuild, and the sort itself uses enabledItemIds.
            repository.getContentArrangement(pageId).map { contentArrangement ->
                if (contentArrangement.enabledItemIds.isNotEmpty()
                    || contentArrangement.disabledItemIds.isNotEmpty()
                ) {
                    return@map page.copy(
                        _content = page.content?.map { content ->
                            return@map if (isRearrangeableColumn(content)) {
                                // The cast cannot fail here, because isRearrangeableColumn has
                                // just matched a PageParentColumn.
                                val column = content as PageParentColumn
                                // Only the children of rearrangeable columns are reordered, by
                                // matchSort against enabledItemIds keyed on each child's id. Other
                                // content items keep their position.
                                column.copy(
                                    children = column.children.matchSort(
                                        contentArrangement.enabledItemIds,
                                        { this.id }
                                    )
                                )
                            } else content
                        },
                    )
                } else page
            }
        } else Observable.just(page)
    }

    /**
     * Ignored while no State exists. The analytic is sent first, then the action is resolved to a
     * flow, which goes to navigationSubject; a failure goes to the error handler instead.
     */
    fun onActionClicked(action: CommonAction, item: PageProperty, analytic: DhTracker.Event?) {
        currentState?.let { state ->
            // send the analytic
            analyticsTracker.sendEvent(action, item, state.page, analytic)
            actionHandler.getFlowForAction(action, null)
                .composeScheduler(schedulerRx2)
                .subscribe({ flow ->
                    onNext(navigationSubject, flow)
                }, { throwable ->
                    displayError(errorHandler, throwable)
                })
                .addDisposableKt()
        }
    }

    /**
     * Call this after the page has finished scrolling to the auto-scroll index
     */
    fun onFinishAutoScroll() {
        val state = currentState ?: return
        // Republishes the current State with _autoScrollIndex null, so autoScrollIndex reads null
        // until getView emits a new State with a fresh anchor lookup.
        stateSubject.onNext(state.copy(_autoScrollIndex = null))
    }

    override fun onCleared() {
        super.onCleared()
    }
}
