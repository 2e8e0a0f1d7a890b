/*
 * Backs a dialog where the user reorders page content items, moves them between an enabled and a
 * disabled list, and saves the result. One of the initialize overloads loads the saved
 * arrangement, plus the editor style unless a style is passed in. It builds the first ViewData
 * from them and keeps it as the baseline. Each edit copies the current lists, changes the copies
 * and publishes a new ViewData, with the apply button enabled only when the lists differ from the
 * baseline. Edits and apply do nothing until initialize has produced viewData.
 */
package com.ixlato.lib.pagebuilder.ui.arrangementeditor

import com.ixlato.lib.milton.matchSort
import com.ixlato.lib.milton.swap
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.PageBuilderRepository
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle.Item
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.Parcelize

import timber.log.Timber

class PageArrangementEditorViewModel(
    private val repository: PageBuilderRepository,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
) : DhBaseViewModel<PageArrangementEditorViewModel.State>() {

    /**
     * Assigning here is how state reaches the view: the setter pushes every non-null value to
     * stateSubject before storing it, and assigning null emits nothing.
     */
    private var viewData: State.ViewData? = null
        set(value) {
            if (value != null) {
                stateSubject.onNext(value)
            }
            field = value
        }

    /**
     * Baseline written by getInitialViewData and read by doItemsMatchInitialData; every successful
     * initialize replaces it.
     */
    private var initialViewData: State.ViewData? = null

    fun initialize(pageId: String) {
        loadingSubject.onNext(true)
        val arrangementEditorStyle = repository.getArrangementEditorStyle(pageId)
        val contentArrangement = repository.getContentArrangement(pageId)

        // zipWith waits for both the style and the arrangement before building ViewData. An error
        // from either source goes to errorHandler and clears the loading flag.
        addDisposableKt(
            arrangementEditorStyle.zipWith(contentArrangement) { style: PageArrangementEditorStyle, contentArrangement: PageContentArrangement ->
                getInitialViewData(pageId, style, contentArrangement)
            }.composeScheduler(schedulerRx2)
                .subscribe({ viewData ->
                    this.viewData = viewData
                    loadingSubject.onNext(false)
                }, { ex: Throwable ->
                    errorHandler.onErrorToResult(ex)
                    loadingSubject.onNext(false)
                })
        )
    }

    /**
     * A null style makes this call do nothing at all, so no loading is shown and viewData stays as
     * it was.
     */
    fun initialize(style: PageArrangementEditorStyle?, pageId: String) {
        if (style != null) {

            loadingSubject.onNext(true)
            val contentArrangement = repository.getContentArrangement(pageId)
            addDisposableKt(
                contentArrangement.map { contentArrangement: PageContentArrangement ->
                    getInitialViewData(pageId, style, contentArrangement)
                }.composeScheduler(schedulerRx2)
                    .subscribe({ viewData ->
                        this.viewData = viewData
                        loadingSubject.onNext(false)
                    }, { ex: Throwable ->
                        errorHandler.onErrorToResult(ex)
                        loadingSubject.onNext(false)
                    })
            )
        }
    }

    private fun getInitialViewData(
        pageId: String,
        style: PageArrangementEditorStyle,
        contentArrangement: PageContentArrangement,
    ): State.ViewData {
        val enabledItems = mutableListOf<Item>()
        val disabledItems = mutableListOf<Item>()
        // When neither saved id list has entries, every style item starts enabled in style order.
        // If style.items is null, both lists stay empty on either branch.
        if (contentArrangement.enabledItemIds.isEmpty() && contentArrangement.disabledItemIds.isEmpty()) {
            enabledItems.addAll(style.items.orEmpty())
        } else {
            // Items matching the saved disabled ids become disabled; the rest are ordered by the saved enabled ids
            disabledItems.addAll(
                (
                    style.items?.matchSort(
                        sortList = contentArrangement.disabledItemIds,
                        transformForMatch = { value },
                        handleUnmatchedItems = { _, nonDisabledItems ->
                            enabledItems.addAll(
                                nonDisabledItems.matchSort(
                                    sortList = contentArrangement.enabledItemIds,
                                    transformForMatch = { value },
                                    handleUnmatchedItems = { sorted, unmatched ->
                                        sorted.addAll(0, unmatched)
                                    },
                                )
                            )
                        },
                    )
                    ) ?: emptyList()
            )
        }

        // isApplyButtonEnabled starts false because the lists being returned are the baseline
        // itself.
        return State.ViewData(pageId, style, enabledItems, disabledItems, false).also {
            initialViewData = it
        }
    }

    fun onItemDisabled(item: Item) {
        viewData?.also { viewData ->
            val enabledItems = viewData.enabledItems.toMutableList()
            val disabledItems = viewData.disabledItems.toMutableList()
            // The item is appended to the end of disabledItems. For example, disabling and then
            // re-enabling the first of three items leaves it last, so the order differs from the
            // baseline and apply stays enabled.
            moveToList(item, enabledItems, disabledItems)
            this.viewData = viewData.copy(enabledItems = enabledItems, disabledItems = disabledItems, isApplyButtonEnabled = !doItemsMatchInitialData(enabledItems, disabledItems))
        }
    }

    fun onItemEnabled(item: Item) {
        viewData?.also { viewData ->
            val enabledItems = viewData.enabledItems.toMutableList()
            val disabledItems = viewData.disabledItems.toMutableList()
            moveToList(item, disabledItems, enabledItems)
            this.viewData = viewData.copy(enabledItems = enabledItems, disabledItems = disabledItems, isApplyButtonEnabled = !doItemsMatchInitialData(enabledItems, disabledItems))
        }
    }

    // Adds the item to the target list only if it was present in the source list
    private fun <T> moveToList(item: T, from: MutableList<T>, to: MutableList<T>) {
        // remove uses equality and drops only the first matching element, so an item missing from
        // the source list changes nothing.
        if (from.remove(item)) {
            to.add(item)
        }
    }

    fun onEnabledItemsRearranged(fromIndex: Int, toIndex: Int) {
        viewData?.also { viewData ->
            val enabledItems = viewData.enabledItems.toMutableList()
            // Only the enabled list is reordered; the disabled list is carried over unchanged.
            enabledItems.swap(fromIndex, toIndex)
            this.viewData = viewData.copy(enabledItems = enabledItems, isApplyButtonEnabled = !doItemsMatchInitialData(enabledItems, viewData.disabledItems))
        }
    }

    /**
     * List equality compares elements in order, so the same items in a new order count as a
     * change.
     */
    private fun doItemsMatchInitialData(enabledItems: List<Item>, disabledItems: List<Item>): Boolean =
        enabledItems == initialViewData?.enabledItems && disabledItems == initialViewData?.disabledItems

    fun onApplyClick() {
        viewData?.also { viewData ->
            loadingSubject.onNext(true)
            val pageId = viewData.pageId
            // mapNotNull drops items whose value is null, so such items are left out of the save.
            val enabledItems = viewData.enabledItems.mapNotNull { it.value }
            val disabledItems = viewData.disabledItems.mapNotNull { it.value }
            val saveContentArrangement = repository.saveContentArrangement(pageId, enabledItems, disabledItems)
            addDisposableKt(
                saveContentArrangement
                    .composeScheduler(schedulerRx2)
                    .subscribe({
                        loadingSubject.onNext(false)
                        // DismissDialog is sent straight to stateSubject, bypassing the viewData
                        // setter, so viewData still holds the saved lists.
                        stateSubject.onNext(State.DismissDialog)
                    }, { th: Throwable ->
                        Timber.e(th, "Error saving content arrangement")
                        displayError(errorHandler, th)
                        // A failed save logs, shows the error alert and clears loading. viewData is
                        // untouched, so the dialog stays open with the edits still in place.
                        loadingSubject.onNext(false)
                    })
            )
        }
    }

    /**
     * ViewData carries the editable lists and the apply flag, and DismissDialog signals that the
     * save finished.
     */
    sealed class State : Mvvm.State {
        @Parcelize
        data class ViewData(
            val pageId: String,
            val style: PageArrangementEditorStyle,
            val enabledItems: List<Item>,
            val disabledItems: List<Item>,
            val isApplyButtonEnabled: Boolean,
        ) : State()

        @Parcelize
        object DismissDialog : State()
    }
}
