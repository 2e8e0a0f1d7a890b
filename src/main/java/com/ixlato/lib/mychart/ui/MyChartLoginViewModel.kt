/*
 * Drives a login screen by keeping username, password and a fetched style in a parcelable State
 * that is emitted through stateSubject, and by reporting taps to the tracker. Every update reads
 * currentViewState, copies it with one field changed and emits the copy. currentViewState falls
 * back to the saved-state handle and then to a fresh default, and every emitted state is written
 * to that handle so a recreated view model resumes with the same values. The style is
 * fetched from the repository once and reused after that. Tapped actions resolve through the
 * action handler into a navigation flow, and the forgot button opens a two-choice dialog.
 */
package com.ixlato.lib.mychart.ui

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.common.action.linkUri
import com.ixlato.lib.common.action.isInitialScreen
import com.ixlato.lib.common.action.modifyForPostLoginActionIfNeeded
import com.ixlato.lib.login.LoginProvider
import com.ixlato.lib.milton.setu.authenication.EpicLoginStorageExt
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mychart.R
import com.ixlato.lib.mychart.analytics.MyChartEventAnalytic
import com.ixlato.lib.mychart.api.MyChartRepository
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle
import com.ixlato.lib.mychart.api.responses.MyChartLoginWaveStyle
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class MyChartLoginViewModel(
    private val repository: MyChartRepository,
    private val loginStorageExt: EpicLoginStorageExt,
    private val loginProvider: LoginProvider,
    private val actionHandler: CommonActionHandler,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val tracker: DhTracker,
    private val savedStateHandle: SavedStateHandle,
) : DhBaseViewModel<MyChartLoginViewModel.State>() {

    /**
     * versionText is marked IgnoredOnParcel, so it is not written to the parcel; it is rebuilt
     * from style, the two versions and the post-login action whenever a State is created,
     * including on restore.
     */
    @Parcelize
    data class State(
        val style: CommonMyChartStyle?,
        val username: String,
        val password: String,
        private val appVersion: String,
        private val libraryVersion: String,
        private val myChartPostLoginAction: MyChartPostLoginAction,
    ) : Mvvm.State, Parcelable {
        /*
            Replaces `{version}` in the version texts with the app and library versions,
            and adds the post-login action to the long press action.
        */
        @IgnoredOnParcel
        val versionText: MyChartLoginWaveStyle.VersionText? =
            style?.versionText?.copy(
                app = style.versionText?.app?.replace(commonReplaceValue, appVersion),
                library = style.versionText?.library?.replace(commonReplaceValue, libraryVersion),
                longPressAction = style.versionText?.longPressAction?.modifyForPostLoginActionIfNeeded { unmodifiedUri ->
                    MyChartPostLoginUriHelper.getUriPostActionGemini(
                        uri = unmodifiedUri,
                        postLoginAction = myChartPostLoginAction,
                    )
                }?.let { modifiedAction ->
                    if (modifiedAction is CommonActionInternalAppLink) {
                        // This is a second pass: if the action is an internal app link, its link
                        // uri goes through the same helper again and the url is replaced. If there
                        // is no link uri, or the helper returns null, the action is kept
                        // unchanged.
                        modifiedAction.linkUri?.let { uri ->
                            MyChartPostLoginUriHelper.getUriPostActionGemini(
                                uri = uri,
                                postLoginAction = myChartPostLoginAction,
                            )?.let { modifiedUri ->
                                modifiedAction.copy(link = modifiedUri.toString())
                            }
                        } ?: modifiedAction
                    } else {
                        // Actions that are not internal app links pass through as they are.
                        modifiedAction
                    }
                },
            )
    }

    /**
     * Lookup order is the last emitted value, then the state saved in the handle, then a default
     * with the stored username, an empty password and the DEFAULT post-login action. The default
     * is not emitted here, so each read before the first emission builds a new default.
     */
    private val currentViewState: State
        get() = stateSubject.value
            ?: savedStateHandle.get<State?>(SAVED_MY_CHART_STATE)
            ?: State(
                style = null,
                username = loginStorageExt.username,
                password = "",
                appVersion = loginProvider.appVersion,
                libraryVersion = loginProvider.myChartLibraryVersion,
                myChartPostLoginAction = MyChartPostLoginAction.DEFAULT,
            )

    init {
        stateSubject
            .subscribe { state -> savedStateHandle[SAVED_MY_CHART_STATE] = state }
            .addDisposableKt()
    }

    override fun onCleared() {
        super.onCleared()
        // The state is stored under SAVED_MY_CHART_STATE, and currentViewState reads it back when
        // stateSubject holds nothing.
        savedStateHandle[SAVED_MY_CHART_STATE] = currentViewState
    }

    fun getStyle(
        debugStyle: CommonMyChartStyle? = null,
        myChartPostLoginAction: MyChartPostLoginAction,
        username: String = "",
    ) {
        // The comparison ignores case, so passing "Jane" while the state holds "jane" emits
        // nothing. An empty argument never replaces the stored username.
        if (username.isNotEmpty() && username.lowercase() != currentViewState.username.lowercase()) {
            stateSubject.onNext(
                currentViewState.copy(username = username),
            )
        }

        // A debug style is applied only when no style is loaded yet. Loading is set true and then
        // false around a synchronous emission.
        debugStyle?.let {
            if (currentViewState.style != null) stateSubject.onNext(currentViewState)
            else {
                loadingSubject.onNext(true)
                stateSubject.onNext(
                    currentViewState.copy(
                        style = debugStyle,
                    ),
                )
                loadingSubject.onNext(false)
            }
        }

        // Once any style exists, whether from the debug branch or an earlier fetch, the current
        // state is re-emitted and the method returns. The repository is then not called, and the
        // myChartPostLoginAction argument is not written into state.
        currentViewState.style?.let { currentStyle ->
            // We have a current style, so re-use it.
            stateSubject.onNext(currentViewState)
            return
        }

        loadingSubject.onNext(true)
        // useTransition is true only when isInitialScreen holds for the given post-login action.
        repository.getMyChartLoginStyle(
            initialScreen = myChartPostLoginAction.isInitialScreen(),
        )
            .composeScheduler(schedulerRx2)
            .subscribe(
                { loginStyle ->
                    stateSubject.onNext(
                        currentViewState.copy(
                            style = loginStyle,
                            myChartPostLoginAction = myChartPostLoginAction,
                        ),
                    )
                    // The style and the post-login action are stored together only on this success
                    // path.
                    loadingSubject.onNext(false)
                }, { error ->
                    errorHandler.displayError(error)
                    // Loading is cleared on the error path as well, so the loading flag does not
                    // stay on after a failure.
                    loadingSubject.onNext(false)
                }
            )
            .addDisposableKt()
    }

    /**
     * Each edit emits a full State copy, which keeps the saved state current.
     */
    fun updateUsername(text: String) {
        stateSubject.onNext(
            currentViewState.copy(
                username = text,
            ),
        )
    }

    fun updatePassword(text: String) {
        stateSubject.onNext(
            currentViewState.copy(
                password = text,
            ),
        )
    }

    /**
     * These tap handlers only send analytics events and change no state.
     */
    fun onLogInClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.LogInTapped,
        )
    }

    fun onBiometricLoginClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.BiometricLoginTapped,
        )
    }

    fun onPasscodeLoginClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.PasscodeLoginTapped,
        )
    }

    fun onForgotClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.ForgotTapped,
        )
    }

    fun onForgotButtonClicked(
        epicOnForgotUsernameClicked: () -> Unit,
        epicOnForgotPasswordClicked: () -> Unit,
    ) {
        // ForgotTapped is sent before the dialog is shown, so it is counted even if the user picks
        // neither option.
        onForgotClicked()

        // The left (negative) button leads to forgot password and the right (positive) button to
        // forgot username. Each one sends its own analytics event first and then calls the
        // callback it was given.
        alertSubject.onNext(
            Alert.DialogMessage(
                title = Alert.Text(textResId = R.string.mychart_forgot_password_username_title),
                message = Alert.Text(textResId = R.string.mychart_forgot_password_username_message),
                negativeAction = Alert.Action(
                    label = Alert.Text(textResId = R.string.mychart_forgot_btn_forgot_password),
                    listener = {
                        onForgotPasswordClicked()
                        epicOnForgotPasswordClicked()
                    },
                ),
                positiveAction = Alert.Action(
                    label = Alert.Text(textResId = R.string.mychart_forgot_btn_forgot_username),
                    listener = {
                        onForgotUsernameClicked()
                        epicOnForgotUsernameClicked()
                    },
                ),
            ),
        )
    }

    fun onForgotPasswordClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.ForgotPasswordTapped,
        )
    }

    fun onForgotUsernameClicked() {
        tracker.sendEvent(
            event = MyChartEventAnalytic.ForgotUsernameTapped,
        )
    }

    fun onActionTapped(action: CommonAction) {
        tracker.sendEvent(
            event = MyChartEventAnalytic.ButtonTapped(
                commonAction = action,
            ),
        )
        // The action becomes a flow on the scheduler's single transformer, and each result is
        // pushed to navigationSubject. The subscription is added to the view model's disposables.
        actionHandler
            .getFlowForAction(action)
            .compose(schedulerRx2.scheduleSingle<Mvvm.Flow>())
            .subscribe(
                { commonAction ->
                    navigationSubject.onNext(commonAction)
                },
                {
                    // Errors go to onErrorToResult rather than displayError, which is the handler
                    // getStyle uses.
                    errorHandler.onErrorToResult(it)
                },
            )
            .addDisposableKt()
    }

    companion object {
        /**
         * This placeholder is replaced in both the app and the library version strings.
         */
        private const val commonReplaceValue = "{version}"

        private const val SAVED_MY_CHART_STATE = "saved_my_chart_state"
    }
}
