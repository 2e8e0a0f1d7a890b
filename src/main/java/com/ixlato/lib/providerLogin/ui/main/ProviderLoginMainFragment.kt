/*
 * Shows a provider login screen built with Compose inside a fragment, driven by a view model that
 * Koin injects. The fragment is created through newInstance or Flow with an optional name. On
 * every start it wires the view model's state and flow events to the fragment's alert, loading and
 * scheduler helpers, then asks the view model for the provider login. When a state reports
 * successful auth, the keyboard is closed and the screen is left with a back press.
 */
package com.ixlato.lib.providerLogin.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProviderLoginMainFragment : DhBaseFragment() {

    private val viewModel by viewModel<ProviderLoginViewModel>()

    companion object {
        private const val EXTRA_NAME = "extra_name"

        // A null name is still stored under EXTRA_NAME, so the arguments Bundle always exists.
        fun newInstance(name: String?) = ProviderLoginMainFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_NAME, name)
            }
        }
    }

    /**
     * As a data class, two Flow values with the same name compare equal.
     */
    data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                ProviderLoginMainView(viewModel)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { state ->
                handleAuthState(state.authed?.success ?: false)
            },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // This runs on every onStart after binding, so the login is requested again each time the
        // fragment returns to the foreground.
        viewModel.getProviderLogin()
    }

    private fun handleAuthState(authStatus: Boolean) {
        // A false status leaves the screen open, and later states are checked again.
        if (authStatus) {
            DhUtils.closeKeyboard(requireActivity())
            requireActivity().onBackPressed()
        }
    }
}
