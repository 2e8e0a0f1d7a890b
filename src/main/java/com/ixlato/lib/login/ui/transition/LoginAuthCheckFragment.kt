/*
 * Shows a login transition screen that lets the user enter a username, submit, or sign in by
 * passcode or biometrics. The post-login action is passed in through the fragment arguments by
 * newInstance or Flow, and is read back lazily when onStart asks LoginAuthCheckViewModel for the
 * layout. The Compose content observes that view model's state stream, and it forwards input and
 * button presses to it. Passcode and biometric sign-in go to the base's EpicLoginViewModel, whose
 * login states the base handles (a completed sign-in runs the post-login action).
 */
package com.ixlato.lib.login.ui.transition

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.login.ui.MyChartLoginBaseFragment
import com.ixlato.lib.login.ui.transition.compose.LoginTransitionView
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.LazyThreadSafetyMode

internal class LoginAuthCheckFragment : MyChartLoginBaseFragment() {

    val loginAuthCheckViewModel: LoginAuthCheckViewModel by viewModel()

    /**
     * This throws when the arguments are missing, when the key is absent, or when the stored value
     * is not a MyChartPostLoginAction. The NONE mode does no locking, so it assumes access from
     * one thread only.
     */
    override val myChartPostLoginAction: MyChartPostLoginAction by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(MYCHART_POST_LOGIN_ACTION, MyChartPostLoginAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>(MYCHART_POST_LOGIN_ACTION) as? MyChartPostLoginAction
            }
        } ?: error("${MyChartPostLoginAction::class.java.simpleName} parameter not found")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    // The state starts as null until the first emission. Nothing is drawn until
                    // both the state and its style are non-null.
                    val state by loginAuthCheckViewModel.stateObservable
                        .subscribeAsState(null)

                    state?.let { safeState ->
                        safeState.style?.let { safeStyle ->
                            LoginTransitionView(
                                loginTransitionStyle = safeStyle,
                                usernameText = safeState.usernameInput.orEmpty(),
                                onUsernameTextChange = { input ->
                                    loginAuthCheckViewModel.updateUsernameInput(input)
                                },
                                isUsernameErrorValue = false,
                                onCommonAction = { action ->
                                    loginAuthCheckViewModel.onActionClicked(action)
                                },
                                showPasscodeButton = safeState.showLoginPasscode,
                                showBiometricsButton = safeState.showLoginBiometrics,
                                onSubmitClick = { loginAuthCheckViewModel.onSubmitButtonClicked() },
                                onPasscodeLoginClick = {
                                    val loginPasscodeListener =
                                        object : LoginPasscodeDialog.Listener {
                                            // The dialog's passcode goes straight to
                                            // EpicLoginViewModel, not to the screen's own view
                                            // model.
                                            override fun onPasscodeEntered(passcode: String) {
                                                epicLoginViewModel.onPasscodeAuth(passcode)
                                            }
                                        }
                                    LoginPasscodeDialog(
                                        context,
                                        loginPasscodeListener
                                    ).show()
                                },
                                onBiometricLoginClick = { epicLoginViewModel.onBiometricAuth() },
                                appVersion = safeState.appVersion,
                                libraryVersion = safeState.libraryVersion
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Binding happens on every start. View model actions are routed only through
        // handleMvvmFlow with the base listener, because onState does nothing.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            loginAuthCheckViewModel,
            onState = { },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // The layout request comes after bindViewModel, so the binding is in place before the
        // request is made. It is repeated on each onStart.
        loginAuthCheckViewModel.getLayout(myChartPostLoginAction)
    }

    /**
     * Wraps the post-login action so that a flow can create this fragment later, always through
     * newInstance.
     */
    data class Flow(
        val myChartPostLoginAction: MyChartPostLoginAction
    ) : FlowFragment() {

        override fun getFragment(): Fragment {
            return newInstance(myChartPostLoginAction)
        }
    }

    companion object {

        /**
         * The same key is used for writing in newInstance and for reading in the lazy property, so
         * changing it in one place breaks the other.
         */
        private const val MYCHART_POST_LOGIN_ACTION = "mychart_post_login_action"

        fun newInstance(
            myChartPostLoginAction: MyChartPostLoginAction
        ): LoginAuthCheckFragment {
            val fragment = LoginAuthCheckFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(MYCHART_POST_LOGIN_ACTION, myChartPostLoginAction)
            }
            return fragment
        }
    }
}
