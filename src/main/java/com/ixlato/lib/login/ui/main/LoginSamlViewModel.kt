/*
 * Drives a SAML login screen. It loads a layout style from the repository once and moves a single
 * State through a series of Status values, pushing each one to stateSubject. It navigates to a web
 * flow using the stored samlUrl and turns intercepted redirect URIs into success or error
 * statuses. Each State pushed to the subject is also written to SavedStateHandle so a later
 * instance can restore it.
 */
package com.ixlato.lib.login.ui.main

import android.net.Uri
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.login.api.LoginRepository
import com.ixlato.lib.login.api.responses.LoginSamlDefaultStyle
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class LoginSamlViewModel(
    private val repository: LoginRepository,
    private val savedStateHandle: SavedStateHandle,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler
) : DhBaseViewModel<LoginSamlViewModel.State>() {
    
    @Parcelize
    data class State(
        val loginStyle: LoginSamlDefaultStyle?,
        val samlUrl: String?,
        val status: Status
    ) : Mvvm.State {
        companion object {
            val EMPTY = State(loginStyle = null, samlUrl = null, status = Status.Landing)
        }

        /**
         * Being a body property, it is left out of the parcel and recomputed from loginStyle
         * whenever a State is built, including on restore, so EMPTY is never initialized.
         */
        @IgnoredOnParcel
        val isInitialized = loginStyle != null
    }

    @Parcelize
    sealed class Status : Parcelable {
        object Landing : Status()
        object UsernameAuthentication : Status()

        /**
         * A plain class rather than a data class, so two instances with the same username and
         * token are not equal.
         */
        class UsernameAuthResultSuccess(val username: String, val token: String) : Status()
        class UsernameAuthResultError(val message: String): Status()
        
        object LoggingInWithToken : Status()
        
        object Complete : Status()
    }

    init {
        // Keep the saved handle in step with every state pushed to the subject.
        addDisposableKt(stateSubject.subscribe { savedStateHandle[KEY_SAVED_STATE] = it })
    }

    /**
     * The live subject value wins over the saved copy, so the saved State only matters until the
     * first push.
     */
    private fun getCurrentScreenState(): State {
        // The current screen state is pulled from the current value of the state subject or the savedStateHandle
        // or from a default of empty.
        return stateSubject.value ?: savedStateHandle.get(KEY_SAVED_STATE) ?: State.EMPTY
    }

    fun getScreenLayout(samlUrl: String) {
        // Only initialize if not initialized yet
        if (getCurrentScreenState().isInitialized) return

        // Loading indicators, errors and navigation go through base-class subjects, and the
        // subscription is tied to the view model's lifetime by addDisposableKt.
        val stream = repository.getSaml().composeScheduler(schedulerRx2)
        val subscription = stream.map { network ->
            getCurrentScreenState().copy(loginStyle = network, samlUrl = samlUrl, status = Status.Landing)
        }.subscribe({
            stateSubject.onNext(it)
            onNext(loadingSubject, false)
            // This reads samlUrl back through getCurrentScreenState, which is why the state
            // carrying the URL is pushed first.
            onClickShowLogin()
        }, { throwable ->
            displayError(errorHandler, throwable)
            onNext(loadingSubject, false)
        })

        addDisposableKt(subscription)
    }

    fun onClickShowLogin() {
        // The status changes before the URL check, so a null samlUrl still leaves the screen in
        // UsernameAuthentication as the error is shown.
        stateSubject.onNext(getCurrentScreenState().copy(status = Status.UsernameAuthentication))
        getCurrentScreenState().samlUrl?.let {
            onNext(navigationSubject, LoginMyChartSamlWebFragment.Flow(it))
        } ?: run {
            displayError(errorHandler, IllegalStateException("Could not continue to saml web view because samlUrl was null"))
        }
    }

    fun onInterceptSamlUrl(uri: Uri) {
        // This check takes priority over any token in the same URI.
        if (uri.getQueryParameter("samlLoggedIn") != null) {
            // SAML session is still live
            Timber.e("SAML session already exists and should be cleaned up!")
            stateSubject.onNext(getCurrentScreenState().copy(status = Status.UsernameAuthResultError("SAML session already exists and should be cleaned up!")))
            return
        }

        val token = uri.getQueryParameter("token") ?: ""
        val username = uri.getQueryParameter("username") ?: ""

        // Missing parameters become "", so both must be present; for example, "?token=abc" without
        // a username leaves the state unchanged.
        if (token.isNotEmpty() && username.isNotEmpty()) {
            stateSubject.onNext(getCurrentScreenState().copy(status = Status.UsernameAuthResultSuccess(username, token)))
        }
    }

    fun onReceiveEpicResult() {
        stateSubject.onNext(getCurrentScreenState().copy(status = Status.Complete))
    }
    
    fun onReceiveSamlResult() {
        val status = getCurrentScreenState().status
        
        // Any other status is ignored.
        if (status is Status.UsernameAuthResultSuccess) {
            // Update state and wait for login to complete
            stateSubject.onNext(getCurrentScreenState().copy(status = Status.LoggingInWithToken))
        } else if (status is Status.UsernameAuthResultError) {
            // Cancel username log in
            stateSubject.onNext(getCurrentScreenState().copy(status = Status.Landing))
        }
    }
    
    fun onExitWebview() {
        val status = getCurrentScreenState().status
        
        // Identity comparison works here because UsernameAuthentication is an object.
        if (status == Status.UsernameAuthentication) {
            // Back out of username authentication web view
            stateSubject.onNext(getCurrentScreenState().copy(status = Status.Landing))
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Save current screen state to the savedStateHandle
        savedStateHandle[KEY_SAVED_STATE] = getCurrentScreenState()
    }
    
    companion object {
        private const val KEY_SAVED_STATE = "key_saved_state_login_saml"
    }
}
