/*
 * Shows a SAML login page inside a Compose web view and hands each URL the web view intercepts to
 * a LoginSamlViewModel obtained through Koin's activityViewModel. The URL comes in through the
 * fragment arguments, set by newInstance or by the nested Flow. On start, the fragment binds to
 * the view model and removes itself from the back stack once the state reports a username
 * authentication result. On detach, it tells the view model that the web view has exited.
 */
package com.ixlato.lib.login.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.login.ui.RemoveFragmentPostMyChartLogin
import com.ixlato.lib.login.ui.main.compose.SamlWebView
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class LoginMyChartSamlWebFragment :
    DhBaseFragment(),
    RemoveFragmentPostMyChartLogin {

    companion object {

        /** The fully formed SAML url to show in the web view */
        private const val EXTRA_SAML_URL = "extra_saml_url"

        /**
         * The URL goes in the arguments bundle rather than a constructor field, so it is still
         * there when Android recreates the fragment.
         */
        fun newInstance(samlUrl: String): LoginMyChartSamlWebFragment {
            val fragment = LoginMyChartSamlWebFragment()

            val bundle = Bundle()
            bundle.putString(EXTRA_SAML_URL, samlUrl)
            fragment.arguments = bundle

            return fragment
        }
    }

    private val loginSamlViewModel: LoginSamlViewModel by activityViewModel()

    /**
     * Read on first composition; throws if the fragment was created without newInstance, because
     * the arguments would then lack the key.
     */
    private val samlUrl: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_SAML_URL)
            ?: throw IllegalStateException(
                "Bundle is missing the SAML url to show in the web view"
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    SamlWebView(
                        Modifier.fillMaxSize(),
                        samlUrl,
                        { uri -> uri?.let { loginSamlViewModel.onInterceptSamlUrl(it) } }
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = loginSamlViewModel,
            onState = { state ->
                if (state.getAuthenticationResult()) {
                    parentFragmentManager.popBackStack()
                }
            },
            onFlow = { optFlow ->
                handleMvvmFlow(baseActionListener, optFlow)
            }
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Runs after that pop and on any other detach, so the shared view model hears of every
        // exit, not only completed logins.
        loginSamlViewModel.onExitWebview()
    }

    /**
     * True only for the two username auth result statuses; any other status leaves the web view
     * open.
     */
    private fun LoginSamlViewModel.State.getAuthenticationResult(): Boolean =
        status is LoginSamlViewModel.Status.UsernameAuthResultSuccess ||
            status is LoginSamlViewModel.Status.UsernameAuthResultError

    data class Flow(
        private val samlUrl: String
    ) : FlowFragment() {

        override fun getFragment(): Fragment = newInstance(samlUrl)
    }
}
