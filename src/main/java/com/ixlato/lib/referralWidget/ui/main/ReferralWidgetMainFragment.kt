/*
 * Shows the referral form as a Compose view and connects it to a ReferralWidgetViewModel that Koin
 * provides. newInstance stores the params in the fragment arguments. They are read lazily and
 * passed to the view model on every onStart, after the view model has been bound. When the bound
 * state reaches OnComplete, the fragment sends a back press to leave the screen.
 */
package com.ixlato.lib.referralWidget.ui.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.referralWidget.R
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParams
import com.ixlato.lib.referralWidget.ui.main.compose.ReferralWidgetMainView
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReferralWidgetMainFragment : DhBaseFragment() {

    internal val viewModel by viewModel<ReferralWidgetViewModel>()

    /**
     * This reads the Bundle that newInstance built. If the params are absent, the first access in
     * onStart throws an IllegalStateException.
     */
    private val params: ReferralUrlParams by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(EXTRA_PARAMS, ReferralUrlParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(EXTRA_PARAMS)
        } ?: error("Referral URL parameters are required")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ReferralWidgetMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding happens on every start. Each state goes to updateState, and each flow action
        // goes to handleMvvmFlow with the activity's listener.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState
        ) { handleMvvmFlow(baseActionListener, it) }
        // Binding comes first, so any state that initialize produces already reaches updateState.
        // This call also runs every time the fragment becomes visible again.
        viewModel.initialize(params)
    }

    // region UI Updates
    internal fun updateState(state: ReferralWidgetViewModel.State) {
        // The title is set again on every state emission, not just once.
        baseActionListener?.setTitle(getString(R.string.referral_widget_referral_form))

        // Inputs needs no action here. OnComplete goes through the activity's back dispatcher, so
        // registered back callbacks run before the default back handling.
        when (state) {
            is ReferralWidgetViewModel.State.Inputs -> Unit
            is ReferralWidgetViewModel.State.OnComplete -> activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }
    // endregion

    // region Fragment Creation
    data class Flow(
        private val name: String?,
        private val params: ReferralUrlParams
    ) : FlowFragment() {
        /**
         * Flow-based navigation gets a fragment with the same arguments as direct creation.
         */
        override fun getFragment(): Fragment = newInstance(name = name, params = params)
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_PARAMS = "extra_params"

        /**
         * The Bundle keys must match the key that the lazy params reader uses.
         */
        fun newInstance(name: String?, params: ReferralUrlParams?): ReferralWidgetMainFragment {
            return ReferralWidgetMainFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NAME, name)
                    putParcelable(EXTRA_PARAMS, params)
                }
            }
        }
    }
    // endregion
}
