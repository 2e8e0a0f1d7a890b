/*
 * Runs an Epic login screen: it checks the entered credentials, records the chosen login method in
 * the screen state, and starts the matching call on EpicLoginRepository. Results come back later
 * through loginResultHandler's flow and are turned into State emissions. Screen state lives in a
 * BehaviorSubject and is copied into the SavedStateHandle, so the last login method and the
 * remember-me choice survive a restored view model. A result only maps to its proper state if
 * onAuthentication recorded a method first; otherwise the fallback path runs. Navigation and
 * dialogs are emitted through navigationSubject and alertSubject.
 */
package com.ixlato.lib.milton.setu.authenication

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.R
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class EpicLoginViewModel(
    private val intentProvider: EpicIntentProvider,
    private val repository: EpicRepository,
    private val authentication: EpicLoginRepository,
    private val loginResultHandler: EpicLoginResultHandler,
    private val loginStorage: EpicLoginStorage,
    private val scheduler: IObservableSchedulerRx2,
    private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<EpicLoginViewModel.State>() {

    /**
     * It starts with no value, so getCurrentScreenState reads the SavedStateHandle until the first
     * emission. Its value can be read synchronously at any time.
     */
    private val screenStateSubject: BehaviorSubject<ScreenState> = BehaviorSubject.create()
    val screenStateObservable: Observable<ScreenState> = screenStateSubject

    override var defaultLoadingType: LoadingType = LoadingType.IndeterminateCircleFullTranslucentContent

    init {
        Timber.tag(TAG).d("init")

        // The collector runs in viewModelScope and stops when the view model is cleared. Loading
        // is switched off after every result, which pairs with the loadingSubject.onNext(true) in
        // onAuthentication.
        loginResultHandler.epicLoginResultFlow
            .onEach { result ->
                handleLoginResult(result)
                loadingSubject.onNext(false)
            }
            .launchIn(viewModelScope)

        // Every screen state, including EMPTY, is written to the saved handle on the scheduler's
        // threads. This lets a restored instance recover lastEpicLoginMethod before the subject
        // emits anything.
        screenStateObservable
            .composeScheduler(scheduler)
            .subscribe(
                { screenState -> savedStateHandle[KEY_STATE] = screenState },
                { e -> Timber.e(e) }
            )
            .addDisposableKt()
    }

    /**
     * Gets the current screen state, i.e. the last state emitted by the subject or the screen
     * state kept in the saved state handle.
     */
    private fun getCurrentScreenState(): ScreenState =
        (screenStateSubject.value ?: savedStateHandle[KEY_STATE]) ?: ScreenState.EMPTY

    /**
     * Resets processing state, i.e. if an error was being displayed it will set the state to
     * Uninitialized so that errors are not displayed again.
     */
    fun resetState() {
        stateSubject.onNext(State.Uninitialized)
    }

    fun onRememberUsernameToggled(isChecked: Boolean) {
        // If nothing has been emitted or saved yet, this copies EMPTY, so both button flags are
        // false in the new state.
        val newState = getCurrentScreenState().copy(internalIsRememberMeChecked = isChecked)
        screenStateSubject.onNext(newState)
    }

    fun onUsernameAndPasswordAuth(username: String, password: String) {
        // The username is checked first, so if both fields are blank only the username error is
        // shown. No login starts and loading stays off.
        when {
            username.isBlank() -> {
                stateSubject.onNext(State.DisplayUsernameNotValidError)
            }
            password.isBlank() -> {
                stateSubject.onNext(State.DisplayPasswordNotValidError)
            }
            else -> {
                onAuthentication(EpicLoginMethod.UsernameAndPassword(username, password))
            }
        }
    }

    fun onBiometricAuth() {
        onAuthentication(EpicLoginMethod.Biometric)
    }

    fun onPasscodeAuth(passcode: String) {
        when {
            // isBlank also rejects whitespace-only input, so "   " produces the passcode error.
            passcode.isBlank() -> {
                stateSubject.onNext(State.DisplayPasscodeNotValidError)
            }
            else -> {
                onAuthentication(EpicLoginMethod.Passcode(passcode))
            }
        }
    }

    fun onUsernameAndTokenAuth(username: String, token: String) {
        // The username and token are passed to onAuthentication exactly as given.
        onAuthentication(EpicLoginMethod.UsernameAndToken(username, token))
    }

    /**
     * Sets the last-login login method and triggers a login operation.
     */
    private fun onAuthentication(epicLoginMethod: EpicLoginMethod) {
        // The method must be stored before login starts, because handleLoginResult reads it back
        // from the screen state to build its State.
        screenStateSubject.onNext(getCurrentScreenState().copy(lastEpicLoginMethod = epicLoginMethod))

        loadingSubject.onNext(true)
        // Kick off login with the provided credentials
        when (epicLoginMethod) {
            is EpicLoginMethod.UsernameAndPassword ->
                authentication.login(
                    username = epicLoginMethod.username,
                    password = epicLoginMethod.password
                )
            is EpicLoginMethod.Passcode ->
                authentication.loginWithPasscode(
                    passcode = epicLoginMethod.passcode
                )
            is EpicLoginMethod.Biometric ->
                authentication.loginWithBiometric()
            is EpicLoginMethod.UsernameAndToken ->
                authentication.loginWithToken(
                    username = epicLoginMethod.username,
                    token = epicLoginMethod.token
                )
            is EpicLoginMethod.Fallback ->
                Timber.e(IllegalStateException("onAuthentication invoked with the fallback login method"))
        }
    }

    fun setInterconnectUrl(url: String) {
        intentProvider.setInterconnectUrl(url)
    }

    fun onForgotPasswordClicked() {
        // Each navigation action wraps a ready-made Intent from intentProvider in MyChartIntent
        // and emits it on navigationSubject.
        onNext(
            navigationSubject,
            MyChartIntent(intentProvider.getPreloginRecoverPasswordIntent())
        )
    }

    fun onForgotUsernameClicked() {
        onNext(
            navigationSubject,
            MyChartIntent(intentProvider.getPreloginRecoverUsernameIntent())
        )
    }

    fun onSignUpClicked() {
        onNext(
            navigationSubject,
            MyChartIntent(intentProvider.getPreloginSignUpIntent())
        )
    }

    /**
     * This is reached only from the reset-password button of the dialog built in
     * maximumLoginAttemptDialog.
     */
    private fun onMaxAttemptsResetPasswordClicked() {
        onNext(
            navigationSubject,
            MyChartIntent(intentProvider.getPreloginMaxAttemptsPasswordResetIntent())
        )
    }

    /**
     * Handles and displays the login result.
     */
    fun handleLoginResult(result: EpicLoginResult) {
        // Pull out the most recent login method
        val recordedLoginMethod = getCurrentScreenState().lastEpicLoginMethod
        // A result that arrives with no recorded method is processed normally using Fallback as
        // its login method.
        if (recordedLoginMethod == null) {
            Timber.e(
                IllegalStateException("No EpicLoginMethod was set so the fallback is being used")
            )
        }
        val loginMethod = recordedLoginMethod ?: EpicLoginMethod.Fallback

        Timber.tag(TAG).d("Login Result: $result")
        // Process the login result
        val newState = when (result) {
            is EpicLoginResult.Success ->
                onLoggedIn(loginMethod)
            is EpicLoginResult.SecondaryLoginError -> {
                // This refreshes the button flags in the background and keeps lastEpicLoginMethod.
                // The error state is emitted without waiting for that refresh to finish.
                getScreenState()
                onLoginError(result.message, loginMethod)
            }
            is EpicLoginResult.MaxAttemptsExceeded -> {
                if (result.canResetPassword) {
                    // For example, canResetPassword = true with a null message yields
                    // MaxAttemptsPasswordReset("").
                    State.MaxAttemptsPasswordReset(result.message ?: "")
                } else {
                    onLoginError(result.message, loginMethod)
                }
            }
            is EpicLoginResult.UserCanceledError,
            is EpicLoginResult.GeneralError ->
                onLoginError(result.message, loginMethod)
        }
        // Every branch of the when produces a State, so exactly one state is emitted per result.
        stateSubject.onNext(newState)
    }

    /**
     * Enables Hello Patient and returns a LoginSuccess state.
     * Clears the saved username if the user doesn't want it remembered, otherwise saves the
     * username of a username and password login.
     */
    private fun onLoggedIn(loginMethod: EpicLoginMethod) : State.LoginSuccess {

        // This runs for every success, including the fallback case in handleLoginResult.
        repository.enableHelloPatient()

        // Save off the logged in username if necessary, or delete any existing saved username
        if (getCurrentScreenState().internalIsRememberMeChecked == false) {
            loginStorage.setUsername("")
        } else if (loginMethod is EpicLoginMethod.UsernameAndPassword) {
            loginStorage.setUsername(loginMethod.username)
        }
        Timber.tag(TAG).d("Logged in")
        return State.LoginSuccess(loginMethod)
    }

    fun maximumLoginAttemptDialog(message: String) {
        // The dialog has one button, which emits the max-attempts password-reset navigation.
        onNext(
            alertSubject,
            Alert.DialogMessage(
                title = Alert.Text(textResId = R.string.setu_maximum_number_failed_login_attempt_title),
                message = Alert.Text(text = message),
                positiveAction = Alert.Action(
                    label = Alert.Text(textResId = R.string.setu_reset_password_button_text),
                    listener = { onMaxAttemptsResetPasswordClicked() }
                )
            )
        )
    }

    /**
     * Logs the error and returns a LoginError state.
     */
    private fun onLoginError(message: String?, loginMethod: EpicLoginMethod) : State.LoginError  {
        // Log error
        Timber.e("Error logging in via login method ${loginMethod::class.java.simpleName} : $message")
        // The message may be null. LoginError.FALLBACK_ERROR_MESSAGE gives the UI a string
        // resource to show in that case.
        return State.LoginError(message, loginMethod)
    }

    /**
     * Emits a screen state built from whether passcode and biometric login are enabled and
     * whether a username is remembered, or the empty state if that fails.
     */
    fun getScreenState() {
        val biometricSingle = repository.isLoginByBiometricEnabled()
        val passcodeSingle = repository.isLoginPasscodeEnabled()

        // zip waits for both flags. Remember-me is set to true when a non-empty username is
        // stored, which replaces any toggle the user made. lastEpicLoginMethod is carried over so
        // a pending login can still be matched to its result.
        val screenStateSingle = Single.zip(
            biometricSingle, passcodeSingle, { isBiometricEnabled: Boolean, isPasscodeEnabled: Boolean ->
                ScreenState(
                    showPasscodeButton = isPasscodeEnabled,
                    showBiometricButton = isBiometricEnabled,
                    internalIsRememberMeChecked = !loginStorage.username.isNullOrEmpty(),
                    lastEpicLoginMethod = getCurrentScreenState().lastEpicLoginMethod
                )
            }
        )
            .onErrorReturn {
                // A failure in either source yields EMPTY. That also sets lastEpicLoginMethod to
                // null, so a result arriving afterwards would take the fallback path in
                // handleLoginResult.
                Timber.tag(TAG).e(it, "Error getting screen state, setting defaults")
                ScreenState.EMPTY
            }
            .compose(scheduler.scheduleSingle())

        // onErrorReturn has already replaced every upstream error, so the error callback is not
        // expected to run. The subscription is added to the disposables.
        screenStateSingle
            .subscribe(
                { screenState -> screenStateSubject.onNext(screenState) },
                { e -> Timber.tag(TAG).e(e, "Error should never happen") }
            )
            .also { addToDisposables(it) }
    }

    /**
     * The OK action's onTap is empty, so the button performs no extra work.
     */
    fun invalidUsernamePasswordDialog(message: String) {
        onNext(
            alertSubject,
            Alert.DialogMessage(
                message = Alert.Text(text = message),
                positiveAction = Alert.Action(
                    label = Alert.Text(textResId = android.R.string.ok),
                    listener = fun() {

                    }
                )
            )
        )
    }

    /**
     * This is the UI-facing flags plus the remembered login method. It is persisted under
     * KEY_STATE by the init subscription.
     */
    @Parcelize
    data class ScreenState(
        val showPasscodeButton: Boolean,
        val showBiometricButton: Boolean,
        val internalIsRememberMeChecked: Boolean?,
        internal val lastEpicLoginMethod: EpicLoginMethod?
    ) : Parcelable {
        /**
         * For display, null is shown as unchecked, while onLoggedIn still treats null differently
         * from false.
         */
        val isRememberMeChecked = internalIsRememberMeChecked ?: false

        companion object {
            /**
             * EMPTY is used when no state exists yet and when getScreenState fails.
             */
            val EMPTY = ScreenState(
                showPasscodeButton = false,
                showBiometricButton = false,
                internalIsRememberMeChecked = null,
                lastEpicLoginMethod = null
            )
        }
    }

    /**
     * These are one-shot processing states emitted on stateSubject. resetState returns to
     * Uninitialized so that an error is not shown again.
     */
    sealed class State : Mvvm.State {
        /**
         * Represents a general login error with a given message.
         */
        @Parcelize
        data class LoginError(
            val message: String? = null,
            val loginMethod: EpicLoginMethod
        ) : State(), Parcelable {
            companion object {
                /**
                 * This holds a string resource id, not text.
                 */
                val FALLBACK_ERROR_MESSAGE = R.string.setu_auth_login_failure_message
            }
        }

        @Parcelize
        data class MaxAttemptsPasswordReset(
            val message: String
        ) : State()

        @Parcelize
        object DisplayUsernameNotValidError : State()

        @Parcelize
        object DisplayPasswordNotValidError : State()

        @Parcelize
        object DisplayPasscodeNotValidError : State()

        /**
         * The user has logged in successfully.
         */
        @Parcelize
        data class LoginSuccess(val loginType: EpicLoginMethod) : State(), Parcelable

        @Parcelize
        object Uninitialized : State()
    }

    /**
     * Wraps a prebuilt Intent so it can travel on navigationSubject. The supplied context is
     * ignored.
     */
    private class MyChartIntent(private val intent: Intent) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return intent
        }
    }

    companion object {
        const val TAG = "EpicLoginViewModel"
        /**
         * This key is shared by the init subscription that writes the screen state and by
         * getCurrentScreenState, which reads it.
         */
        private const val KEY_STATE = "savedstate_key_state"
    }
}
