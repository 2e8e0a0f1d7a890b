/*
 * Drives a provider login screen: it loads the screen's style content, keeps the typed invite code
 * and NPI in one immutable state, and posts those credentials to sign in. Every change copies
 * currentState and pushes the copy to stateSubject, so each update builds on the latest values.
 * Repository and action calls run through the Rx scheduler and add their subscriptions to the view
 * model's disposables. A successful login stores the credentials and the auth response, then runs
 * the supplied action.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providerLogin.analytics.ProviderLoginAnalyticEvent
import com.ixlato.lib.providerLogin.api.ProviderLoginRepository
import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import com.ixlato.lib.providerLogin.api.response.ProviderLoginStyle
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

internal class ProviderLoginViewModel(
    private val repository: ProviderLoginRepository,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val providerLoginProvider: ProviderLoginProvider,
    private val tracker: DhTracker
) : DhBaseViewModel<ProviderLoginViewModel.ProviderLoginState>() {

    /**
     * Falls back to INITIAL before anything has been emitted, so the first copy starts with every
     * field null.
     */
    val currentState get() = stateSubject.value ?: ProviderLoginState.INITIAL

    fun getProviderLogin() {
        // Loading is set before the request and cleared on both the success and the error path.
        onNext(loadingSubject, true)
        repository.getProviderLogin()
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The viewed event is sent only after the content has loaded, never on failure.
                tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginViewed)
                // Only loginResponse is replaced, so an invite code or NPI typed before the
                // response arrives is kept.
                stateSubject.onNext(currentState.copy(loginResponse = it))
                onNext(loadingSubject, false)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }).addDisposableKt()
    }

    // The username field holds the invite code.
    fun updateUsername(newUsername: String) {
        viewModelScope.launch {
            stateSubject.onNext(currentState.copy(inviteCode = newUsername))
        }
    }

    // The password field holds the NPI.
    fun updatePassword(newPassword: String) {
        viewModelScope.launch {
            stateSubject.onNext(currentState.copy(npi = newPassword))
        }
    }

    fun onForgotUsernameClicked(action: CommonAction) {
        onActionClicked(action)
        tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginNpiForgot)
    }

    fun onForgotPasswordClicked(action: CommonAction) {
        onActionClicked(action)
        tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginInviteCodeForgot)
    }

    fun onLearnMoreClicked(action: CommonAction) {
        onActionClicked(action)
        tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginLearnMoreTapped)
    }

    /**
     * Resolves the action into a navigation target. Errors go to onErrorToResult, not
     * displayError, and the loading flag is not touched.
     */
    fun onActionClicked(action: CommonAction) {
        actionHandler.getFlowForAction(action)
            .compose(schedulerRx2.scheduleSingle())
            .subscribe({
                onNext(navigationSubject, it)
            }, {
                errorHandler.onErrorToResult(it)
            }).addDisposableKt()
    }

    fun onLoginAuth(
        inviteCode: String,
        npi: String,
        action: CommonAction
    ) {
        tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginTapped)
        repository.postProviderLogin(LoginCredentials(inviteCode = inviteCode, npi = npi))
            .composeScheduler(schedulerRx2)
            .subscribe({
                // The auth result reaches state before the credentials are persisted.
                stateSubject.onNext(currentState.copy(authed = it))
                onNext(loadingSubject, false)

                // Nothing is saved on a failed attempt, because saving happens only in the success
                // callback.
                providerLoginProvider.saveCredentials(LoginCredentials(inviteCode = inviteCode, npi = npi))
                providerLoginProvider.saveAuthResponse(it)

                tracker.sendEvent(ProviderLoginAnalyticEvent.ProviderLoginSignIn)
                // Runs last, so navigation follows the state update, storage and the sign-in
                // event.
                onActionClicked(action)
            }, {
                displayError(errorHandler, it)
                onNext(loadingSubject, false)
            }).addDisposableKt()
    }

    /**
     * Parcelize generates the Parcelable implementation for this state.
     */
    @Parcelize
    data class ProviderLoginState(
        val loginResponse: ProviderLoginStyle?,
        val inviteCode: String?,
        val npi: String?,
        val authed: AuthedLoginResponse?,
    ) : Mvvm.State {

        companion object {
            /**
             * Used whenever stateSubject holds no value yet.
             */
            val INITIAL = ProviderLoginState(
                loginResponse = null,
                inviteCode = null,
                npi = null,
                authed = null
            )
        }
    }
}
