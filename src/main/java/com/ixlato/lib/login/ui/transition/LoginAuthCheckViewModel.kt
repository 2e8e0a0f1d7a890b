/*
 * A view model for a login transition screen that loads a layout style together with MyChart
 * passcode and biometric settings, takes a username and submits it, then turns the returned action
 * into navigation. All methods share one State stream: each step copies the latest value and
 * publishes the copy, so later calls keep what earlier ones set. getLayout is expected to run
 * first, since it stores the MyChartPostLoginAction that the submit path later uses to rewrite
 * URIs. The loading stream is set to true when a request starts and back to false when it
 * completes.
 */
package com.ixlato.lib.login.ui.transition

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.common.action.modifyForPostLoginActionIfNeeded
import com.ixlato.lib.login.LoginProvider
import com.ixlato.lib.login.api.LoginRepository
import com.ixlato.lib.login.api.responses.LoginTransitionStyle
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Single
import io.reactivex.functions.Function3
import kotlinx.parcelize.parcelableCreator

internal class LoginAuthCheckViewModel(private val repository: LoginRepository,
                                       private val loginProvider: LoginProvider,
                                       private val actionHandler: CommonActionHandler,
                                       private val schedulerRx2: IObservableSchedulerRx2,
                                       private val epicRepository: EpicRepository,
                                       private val errorHandler: Mvvm.ErrorHandler)
    : DhBaseViewModel<LoginAuthCheckViewModel.State>() {

    /**
     * Falls back to EMPTY when nothing has been emitted yet, so calls made before getLayout copy
     * from null style, null input and the DEFAULT post-login action.
     */
    private val currentState: State
        get() = stateSubject.value ?: State.EMPTY

    fun getLayout(myChartPostLoginAction: MyChartPostLoginAction) {
        loadingSubject.onNext(true)
        val styleSingle = repository.getTransitionLayout()
        val myChartPasscodeSingle = epicRepository.isLoginPasscodeEnabled()
        val myChartBiometricsSingle = epicRepository.isLoginByBiometricEnabled()
        // zip emits only after all three sources succeed. If any one fails, the error handler
        // shows the error, loading is cleared and the state is left unchanged.
        Single.zip(styleSingle, myChartPasscodeSingle, myChartBiometricsSingle,
                Function3 { style, myChartPasscodeEnabled, myChartBiometricsEnabled ->
                    val appVersion = loginProvider.appVersion
                    val libraryVersion = loginProvider.myChartLibraryVersion
                    // Copying from the current state keeps any username the user typed before the
                    // layout arrived.
                    currentState.copy(
                            style = style,
                            myChartPasscodeEnabled = myChartPasscodeEnabled,
                            myChartBiometricsEnabled = myChartBiometricsEnabled,
                            appVersionString = appVersion,
                            libraryVersionString = libraryVersion,
                            myChartPostLoginAction = myChartPostLoginAction
                    )
                })
                .composeScheduler(schedulerRx2)
                .subscribe({
                    stateSubject.onNext(it)
                    loadingSubject.onNext(false)
                }, {
                    errorHandler.displayError(it)
                    loadingSubject.onNext(false)
                })
                .let { addDisposableKt(it) }
    }

    /**
     * Called on each text change, so usernameInput always holds the latest field value, which
     * onSubmitButtonClicked reads.
     */
    fun updateUsernameInput(text: String) {
        stateSubject.onNext(currentState.copy(usernameInput = text))
    }

    /**
     * A null or empty username shows an error and returns early, before the loading flag is raised
     * and before any request is sent.
     */
    fun onSubmitButtonClicked() {
        (currentState.usernameInput?.takeIf { it.isNotEmpty() }
                ?: return errorHandler.displayError(IllegalStateException("Submit username clicked when no username available")))
                .let {
                    loadingSubject.onNext(true)
                    repository.sendTransitionUsername(it)
                            .composeScheduler(schedulerRx2)
                            .subscribe({
                                it.commonAction?.also {
                                    // The action's URI is passed through the post-login helper
                                    // together with the MyChartPostLoginAction saved by getLayout.
                                    // With no prior getLayout, that action is DEFAULT.
                                    onActionClicked(it.modifyForPostLoginActionIfNeeded { unmodifiedUri -> MyChartPostLoginUriHelper.getUriPostActionGemini(unmodifiedUri, currentState.myChartPostLoginAction) })
                                }
                                        ?: errorHandler.displayError(IllegalStateException("CommonAction returned was null"))
                                loadingSubject.onNext(false)
                            },
                                    {
                                        // A failed request shows the error and clears loading, so
                                        // the user can submit again.
                                        errorHandler.displayError(it)
                                        loadingSubject.onNext(false)

                                    })
                            .let { addDisposableKt(it) }
                }
    }

    /**
     * Resolves the action into a navigation flow and publishes it. Failures go to onErrorToResult
     * rather than displayError, and this method never changes the loading flag.
     */
    fun onActionClicked(action: CommonAction) {
        actionHandler.getFlowForAction(action)
                .compose(schedulerRx2.scheduleSingle())
                .subscribe({ navigationSubject.onNext(it) }, { errorHandler.onErrorToResult(it) })
                .let { addDisposableKt(it) }
    }

    data class State(val style: LoginTransitionStyle?,
                     val usernameInput: String?,
                     private val myChartPasscodeEnabled: Boolean,
                     private val myChartBiometricsEnabled: Boolean,
                     private val appVersionString: String?,
                     private val libraryVersionString: String?,
                     val myChartPostLoginAction: MyChartPostLoginAction) : Mvvm.State {

        /**
         * Both flags also need a biometric section in the style. For example, passcode enabled
         * with a null style gives false.
         */
        val showLoginPasscode = myChartPasscodeEnabled && style?.content?.biometricSection != null
        val showLoginBiometrics = myChartBiometricsEnabled && style?.content?.biometricSection != null
        /**
         * Yields null when the version string is missing or empty. Otherwise the text is shown
         * with the style's versionText text style, if the style has one.
         */
        val appVersion: CommonText? = CommonText(appVersionString, style?.content?.versionText?.textStyle).takeIf { !appVersionString.isNullOrEmpty() }
        val libraryVersion: CommonText? = CommonText(libraryVersionString, style?.content?.versionText?.textStyle).takeIf { !libraryVersionString.isNullOrEmpty() }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order here must match createFromParcel exactly. A leading 0 or 1 marks whether
         * a style follows, and the booleans are written as 1 or 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (style == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                style.writeToParcel(dest, flags)
            }
            dest.writeString(usernameInput)
            dest.writeInt(if (myChartPasscodeEnabled) 1 else 0)
            dest.writeInt(if (myChartBiometricsEnabled) 1 else 0)
            dest.writeString(appVersionString)
            dest.writeString(libraryVersionString)
            dest.writeParcelable(myChartPostLoginAction, flags)
        }

        companion object {

            /**
             * The starting state before any load: no style, no input, both MyChart options off and
             * the DEFAULT post-login action.
             */
            val EMPTY = State(null, null, false, false, null, null, MyChartPostLoginAction.DEFAULT)

            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(source: Parcel): State {
                    // Reads fields in the order writeToParcel wrote them. A marker of 0 restores a
                    // null style, and any nonzero int becomes true. The post-login action is cast
                    // back after reading it with State's class loader.
                    return State(if (source.readInt() == 0) null else parcelableCreator<LoginTransitionStyle>().createFromParcel(source),
                            source.readString(),
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readString(),
                            source.readString(),
                            source.readParcelable<Parcelable>(State::class.java.classLoader) as MyChartPostLoginAction)
                }

                override fun newArray(size: Int) = arrayOfNulls<State>(size)
            }
        }
    }
}
