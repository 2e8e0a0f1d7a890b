/*
 * Loads the EULA text and whether the user still has to accept it, and exposes both as a
 * State.Data for the view. Clicks on accept, decline and content actions are handled here and sent
 * to analytics. currentState is the state these handlers share. It is read from SavedStateHandle
 * at construction and written back in setCurrentState and onCleared.
 */
package com.ixlato.lib.eula.ui

import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.eula.analytics.EulaAnalyticEvents
import com.ixlato.lib.eula.api.EulaRepository
import com.ixlato.lib.eula.model.EulaData
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import kotlinx.parcelize.Parcelize

import timber.log.Timber

class EulaViewModel(
    private val repository: EulaRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val actionHandler: CommonActionHandler,
    private val dhTracker: DhTracker,
    private val savedStateHandle: SavedStateHandle,
) :
    DhBaseViewModel<EulaViewModel.State>() {

    /**
     * The restored value is only held here and is not emitted to stateSubject until
     * setCurrentState runs.
     */
    private var currentState: State.Data? = savedStateHandle[OUT_STATE_DATA]

    private fun setCurrentState(value: State.Data?) {
        currentState = value
        savedStateHandle[OUT_STATE_DATA] = value
        // A null value clears currentState without emitting, so observers keep the last Data they
        // received.
        value?.apply {
            stateSubject.onNext(value)
        }
    }

    sealed class State : Mvvm.State {

        @Parcelize
        data class Data(val eulaData: EulaData, val showButtons: Boolean) : State()

        @Parcelize
        object AcceptedTerms : State()
    }

    fun getEula() {
        onNext(loadingSubject, true)

        // needToAcceptEula runs first and its Boolean becomes showButtons, so the buttons appear
        // only while acceptance is still required.
        repository
            .needToAcceptEula()
            .flatMap { shouldShowButtons ->
                repository.getEula().map { eulaData ->
                    State.Data(eulaData, shouldShowButtons)
                }
            }
            .composeScheduler(scheduler)
            .subscribe({ data ->
                setCurrentState(data)
                onNext(loadingSubject, false)
            }, { e ->
                displayError(errorHandler, e)
                // Loading is turned off on both paths, so a failure never leaves it on.
                onNext(loadingSubject, false)
            })
            .addDisposable()
    }

    fun onPositiveClicked() {
        // With no loaded data or no lastUpdated value, nothing is saved and no state is emitted.
        currentState?.eulaData?.lastUpdated?.let { lastUpdated ->
            repository.saveEula(lastUpdated).composeScheduler(scheduler)
                .subscribe({
                    // The buttons are hidden in the stored Data before AcceptedTerms is sent, so a
                    // later view sees them gone.
                    setCurrentState(currentState?.copy(showButtons = false))
                    stateSubject.onNext(
                        State.AcceptedTerms
                    )
                    dhTracker.sendEvent(
                        EulaAnalyticEvents.TapTermsAccept
                    )
                }, { e ->
                    Timber.e(e)
                    // A failed save still reports AcceptedTerms but keeps the buttons and sends no
                    // accept event.
                    stateSubject.onNext(
                        State.AcceptedTerms
                    )
                })
                .addDisposable()
        }
    }

    fun onNegativeClicked() {
        // The decline event is sent even when no EULA has been loaded.
        dhTracker.sendEvent(
            EulaAnalyticEvents.TapTermsDecline
        )
        currentState?.toDeclineDialog()?.let {
            onNext(alertSubject, it)
        }
    }

    fun handleAction(action: CommonAction) {
        actionHandler.getFlowForAction(action)
            .composeScheduler(scheduler)
            .subscribe({ flow ->
                onNext(navigationSubject, flow)

                // Tracking runs only once the action resolves to a flow.
                dhTracker.sendEvent(
                    EulaAnalyticEvents.TapContent(action)
                )
            }, { e ->
                errorHandler.onErrorToResult(e)
            }).addDisposable()
    }

    override fun onCleared() {
        super.onCleared()
        // The handle already holds the last loaded Data from setCurrentState; this keeps it in
        // step with currentState.
        savedStateHandle[OUT_STATE_DATA] = currentState
    }

    companion object {
        private const val OUT_STATE_DATA: String = "out_state_data"
    }
}
