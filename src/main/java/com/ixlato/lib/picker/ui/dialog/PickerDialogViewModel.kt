/*
 * Drives a picker dialog that lists people, lets the user change which one is selected, and
 * handles logout, dismiss and other common actions. getPersons turns repository results into a
 * DialogState. updateState caches that state in currentState and pushes it to stateSubject.
 * handleAction reads the cached state to rebuild the selection and sends navigation events through
 * navigationSubject. A person tap does nothing until getPersons has delivered a state, because the
 * selection work runs only when currentState is non-null.
 */
package com.ixlato.lib.picker.ui.dialog

import android.app.Activity
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.api.PickerRepository
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.ixlato.lib.picker.ui.dialog.compose.DismissAction
import com.ixlato.lib.picker.ui.dialog.compose.LogOutAction
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem
import com.ixlato.lib.picker.ui.dialog.model.PickerType
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class PickerDialogViewModel(private val repository: PickerRepository,
                            private val epicLoginRepository: EpicRepository,
                            private val scheduler: IObservableSchedulerRx2,
                            private val errorHandler: Mvvm.ErrorHandler,
                            private val actionHandler: CommonActionHandler) : DhBaseViewModel<PickerDialogViewModel.DialogState>() {

    private var currentState: DialogState? = null

    /**
     * Get the list of persons to be displayed
     */
    fun getPersons() {
        // distinctUntilChanged uses data class equality, so a result with the same rows and layout
        // as the previous one is not emitted again.
        val newPersonIds = repository
            .getEpicPersonsDropdown()
            .map { DialogState(it.first, it.second) }
            .distinctUntilChanged()
            .subscribe({
                updateState(it)
            }, {
                displayError(errorHandler, it)
            })
        addDisposableKt(newPersonIds)
    }

    /**
     * Perform a logout
     */
    fun logOut(activity: Activity) {
        epicLoginRepository.logout(activity)
        // With the cache cleared, later person taps are ignored until getPersons delivers a fresh
        // state.
        currentState = null
    }

    /**
     * Handle an action, optionally triggered from a list item
     */
    fun handleAction(item: CommonLazyItem?, action: CommonAction) {
        if (item == null) {
            // Logout and dismiss go straight to navigation. Any other action is turned into a flow
            // by actionHandler, and each value the flow emits becomes a navigation event.
            when (action) {
                is LogOutAction -> onNext(navigationSubject, action)
                is DismissAction -> onNext(navigationSubject, action)
                else -> {
                    addDisposableKt(
                        actionHandler.getFlowForAction(action)
                            .composeScheduler(scheduler)
                            .subscribe({
                                onNext(navigationSubject, it)
                            }, errorHandler::onErrorToResult)
                    )
                }
            }
        }
        else if (item is PickerDialogItem) {
            when (item.pickerType) {
                // Add-account rows run their action through actionHandler, the same way as actions
                // with no item, and leave the selection unchanged.
                PickerType.ADD_ACCOUNT -> {
                    addDisposableKt(
                        actionHandler.getFlowForAction(action)
                            .composeScheduler(scheduler)
                            .subscribe({
                                onNext(navigationSubject, it)
                            }, errorHandler::onErrorToResult)
                    )
                }
                else -> {
                    currentState?.let {
                        // Rows are matched to the tapped item by data class equality. For example,
                        // with rows A, B and C where A was selected, tapping B gives a list in
                        // which only B has isSelected set.
                        val updatedList = it.displayItems.map { displayItem ->
                            displayItem.copy(isSelected = displayItem == item)
                        }
                        val newState = it.copy(displayItems = updatedList)
                        // The new state is published and the dialog dismissed only after the
                        // repository accepts the selection. On failure the previous state stays
                        // and an error is shown.
                        addDisposableKt(repository.setPickerSelection(item)
                            .composeScheduler(scheduler)
                            .subscribe({
                                updateState(newState)
                                onNext(navigationSubject, DismissAction)
                            }, {
                                displayError(errorHandler, it)
                            }))
                    }
                }
            }
        }
    }

    /**
     * Find the currently selected item
     */
    private fun findSelected(newList: List<PickerDialogItem>) =
        newList.firstOrNull {
            // Returns null when the list is empty or no row is marked selected.
            it.isSelected
        }

    /**
     * Update the current state with [newState]
     */
    private fun updateState(newState: DialogState) {
        // The cache is written before emitting, so handleAction always works from the same state
        // that observers last received.
        currentState = newState
        stateSubject.onNext(newState)
    }

    /**
     * people and isLoggedIn are derived lazily from displayItems and are left out of parceling, so
     * a restored state computes them again. isLoggedIn is true only when at least one row carries
     * a person. The lazy mode does no synchronization, so the first access is not guarded against
     * concurrent threads.
     */
    @Parcelize
    data class DialogState(val displayItems: List<PickerDialogItem>, val layout: PickerLayoutResponseDialog) : Mvvm.State, Parcelable {
        // Not serialized
        @IgnoredOnParcel
        val people: List<BridgePerson> by lazy(LazyThreadSafetyMode.NONE) { displayItems.mapNotNull { it.person } }

        // Not serialized
        @IgnoredOnParcel
        val isLoggedIn: Boolean by lazy(LazyThreadSafetyMode.NONE) { people.isNotEmpty() }
    }
}
