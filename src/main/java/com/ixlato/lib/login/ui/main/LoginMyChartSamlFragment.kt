/*
 * Shows a SAML login screen built with Compose, whose content follows the state of a
 * LoginSamlViewModel shared with the host activity. Each onStart binds that view model and
 * requests the screen layout for the SAML auth URL taken from LoginProvider. When the SAML step
 * yields a username and token, they go to the Epic login view model. Its success or error is
 * reported back to the SAML view model, and an error also shows a snackbar whose OK action resets
 * both view models. Construction parameters travel only through the arguments bundle that
 * newInstance writes.
 */
package com.ixlato.lib.login.ui.main

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.loading.delegate.LoadingManagerDelegate
import com.ixlato.lib.login.LoginProvider
import com.ixlato.lib.login.ui.MyChartLoginBaseFragment
import com.ixlato.lib.login.ui.main.compose.LoginMyChartSamlLayout
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.bindViewModel
import com.google.android.material.snackbar.Snackbar
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class LoginMyChartSamlFragment : MyChartLoginBaseFragment() {
    companion object {
        private const val EXTRA_SAML_MYCHART_PARAMS = "extra_saml_mychart_params"

        /**
         * The params are stored as a Parcelable under the extra key that the lazy params property
         * reads back, so a fragment built without this factory fails on first use of params.
         */
        fun newInstance(params: Params) = LoginMyChartSamlFragment().also { fragment ->
            fragment.arguments = Bundle().also {
                it.putParcelable(EXTRA_SAML_MYCHART_PARAMS, params)
            }
        }
    }

    /**
     * Resolved on first access. API 33 and up uses the typed getParcelable, and older versions use
     * the untyped overload with a safe cast, so a value of another type becomes null. Missing
     * arguments or a null result throw IllegalStateException. NONE mode does no locking, so it
     * assumes access from a single thread.
     */
    private val params: Params by lazy(LazyThreadSafetyMode.NONE) {
        val params = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_SAML_MYCHART_PARAMS, Params::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_SAML_MYCHART_PARAMS) as? Params
            }
        }
        params ?: error("Parameters class not found")
    }

    /**
     * Reading this delegates to params, so it triggers the argument lookup and can throw the same
     * error.
     */
    override val myChartPostLoginAction: MyChartPostLoginAction by lazy(LazyThreadSafetyMode.NONE) {
        params.postLoginAction
    }

    /**
     * Obtained through Koin's activityViewModel, so it is scoped to the host activity rather
     * than to this fragment.
     */
    private val loginSamlViewModel: LoginSamlViewModel by activityViewModel()
    /**
     * Looked up in Koin on first access, which is the first onStart. A null URL from the provider
     * throws instead of loading an empty page.
     */
    private val myChartSamlUrl: String by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<LoginProvider>().myChartSamlAuthUrl ?: error("No MyChart SAML auth URL defined")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = requireContext().let { context ->
        ComposeView(context).also { composeView ->
            composeView.setContent {
                CommonMdcTheme {
                    // State.EMPTY is shown until the observable emits, and each emission
                    // recomposes RootView.
                    val state by loginSamlViewModel.stateObservable.subscribeAsState(LoginSamlViewModel.State.EMPTY)
                    RootView(Modifier.fillMaxSize(), state = state)
                }
            }
        }
    }

    @Composable
    fun RootView(modifier: Modifier, state: LoginSamlViewModel.State) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // Every status except UsernameAuthentication renders the same layout and receives the
            // status. UsernameAuthentication leaves the box empty.
            when (state.status) {
                LoginSamlViewModel.Status.Landing,
                LoginSamlViewModel.Status.Complete, LoginSamlViewModel.Status.LoggingInWithToken,
                is LoginSamlViewModel.Status.UsernameAuthResultSuccess,
                is LoginSamlViewModel.Status.UsernameAuthResultError -> {
                    LoginMyChartSamlLayout(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                            .backgroundFromCommonColor(state.loginStyle?.background),
                        style = state.loginStyle,
                        loginStatus = state.status,
                        onLoginButtonClicked = { onClickShowLogin() }
                    )
                }

                LoginSamlViewModel.Status.UsernameAuthentication -> Unit
            }
        }
    }

    /**
     * Only LoginError and LoginSuccess notify the SAML view model. Every state, including these
     * two, is still passed to super afterwards.
     */
    override fun handleEpicState(epicState: EpicLoginViewModel.State) {
        val loginError = epicState is EpicLoginViewModel.State.LoginError
        if (loginError || epicState is EpicLoginViewModel.State.LoginSuccess) {
            loginSamlViewModel.onReceiveEpicResult()

            if (loginError) {
                // The indefinite snackbar is attached to the activity's content view and kept in
                // errorSnackbar so onClickShowLogin can dismiss it. A null error message falls
                // back to the LoginError string resource.
                requireActivity().findViewById<View>(android.R.id.content)?.let { viewContent ->
                    errorSnackbar = Snackbar.make(
                        viewContent,
                        (epicState as EpicLoginViewModel.State.LoginError).message
                            ?: getString(EpicLoginViewModel.State.LoginError.FALLBACK_ERROR_MESSAGE),
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction(android.R.string.ok) { onClickShowLogin() }.also {
                        it.show()
                    }
                }
            }
        }
        super.handleEpicState(epicState)
    }

    /**
     * A no-op override, so loading from the Epic view model is not routed to loadingManager here.
     */
    override fun onEpicLoginViewModelLoading(loadingManager: LoadingManagerDelegate, loading: Mvvm.Loading) = Unit

    override fun onStart() {
        super.onStart()
        // Runs on every onStart. For a successful result, onReceiveSamlResult is called before the
        // username and token go to the Epic view model. An error result is only acknowledged.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = loginSamlViewModel,
            onFlow = { handleMvvmFlow(baseActionListener, it) },
            onState = {
                when (val status = it.status) {
                    is LoginSamlViewModel.Status.UsernameAuthResultSuccess -> {
                        loginSamlViewModel.onReceiveSamlResult()
                        epicLoginViewModel.onUsernameAndTokenAuth(status.username, status.token)
                    }

                    is LoginSamlViewModel.Status.UsernameAuthResultError -> {
                        loginSamlViewModel.onReceiveSamlResult()
                    }

                    else -> Unit
                }
            }
        )
        // Requested on every start, after bindViewModel has been called.
        loginSamlViewModel.getScreenLayout(myChartSamlUrl)
    }

    /**
     * Dismisses any error snackbar, clears the Epic state, then lets the SAML view model return to
     * its login display.
     */
    private fun onClickShowLogin() {
        errorSnackbar?.dismiss()
        epicLoginViewModel.resetState()
        loginSamlViewModel.onClickShowLogin()
    }

    /**
     * Holds only the latest error snackbar and stays null until the first LoginError.
     */
    private var errorSnackbar: Snackbar? = null

    /**
     * Parcelize generates the Parcelable code that lets these values be stored in the fragment
     * arguments.
     */
    @Parcelize
    data class Params(
        val usernameAutoPopulate: String,
        val postLoginAction: MyChartPostLoginAction
    ) : Parcelable

    /**
     * Wraps Params so a flow step can build this fragment through newInstance.
     */
    data class Flow(private val params: Params) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(params)
    }
}
