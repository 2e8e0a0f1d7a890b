/*
 * Shows a Compose screen of external links chosen by a type and an optional id, both carried in
 * the fragment arguments set by newInstance or by the Flow wrapper. On each start it begins screen
 * tracking, binds the view model so every state sets the host title and navigation events go
 * through handleMvvmFlow, then asks that same view model to load the links. On stop it ends the
 * tracking.
 */
package com.ixlato.lib.externalLinks.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.externalLinks.analytics.ExternalLinksViewAnalytic
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ExternalLinksMainFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_ID = "extra_id"

        /**
         * The name and id may be null and are stored as given, while the type is always present.
         */
        fun newInstance(name: String?, type: String, id: String?): ExternalLinksMainFragment {
            return ExternalLinksMainFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NAME, name)
                    putString(EXTRA_TYPE, type)
                    putString(EXTRA_ID, id)
                }
            }
        }
    }

    /**
     * Each argument is read once on first access and then cached, so later changes to the
     * arguments are not seen.
     */
    private val name by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_NAME)
    }

    private val externalLinkId by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_ID)
    }

    private val externalLinkType by lazy(LazyThreadSafetyMode.NONE) {
        // A missing type argument becomes an empty string, so the analytic and the load call
        // always get a non-null type.
        arguments?.getString(EXTRA_TYPE).orEmpty()
    }

    private val viewModel by viewModel<ExternalLinksMainViewModel>()

    data class Flow(private val name: String?, private val type: String, private val id: String?) :
        FlowFragment() {
        // Each read of this getter builds a new fragment with the same three values.
        override fun getFragment(): Fragment = newInstance(name, type, id)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ExternalLinksMainView(
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            ExternalLinksViewAnalytic(
                id = externalLinkId,
                type = externalLinkType
            )
        )

        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = { state ->
                // Fall back to the name passed in the arguments until the screen title is loaded
                baseActionListener?.setTitle(state.screen?.title ?: name)
            },
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )

        // This runs on every start, after binding, so coming back to the screen loads the links
        // again.
        viewModel.getExternalLinks(externalLinkType, externalLinkId)
    }

    override fun onStop() {
        super.onStop()
        // Ends the tracking started in onStart, so each start is paired with one stop.
        DhTrackerSingleton.stopTrackingScreen()
    }
}
