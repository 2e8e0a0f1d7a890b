/*
 * Receives a SegmentedResponse through the fragment arguments, hands it to the Koin-provided view
 * model and renders a Compose segmented view using the tab views that the view model returns.
 * newInstance is what stores the response, and params reads it back lazily. onCreateView stores
 * the response before asking for tab views. onStart connects the view model to alerts, loading and
 * UI event handling.
 */
package com.ixlato.lib.segmentedView.ui.main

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
import com.ixlato.lib.segmentedView.api.SegmentedResponse
import com.ixlato.lib.segmentedView.ui.SegmentedViewViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SegmentedViewMainFragment : DhBaseFragment() {
    val viewModel: SegmentedViewViewModel by viewModel()

    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        // The response is stored as a Parcelable under EXTRA_PARAMS, so it stays in the arguments
        // Bundle that params reads back.
        fun newInstance(parsedJson: SegmentedResponse): SegmentedViewMainFragment {
            val fragment = SegmentedViewMainFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_PARAMS, parsedJson)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    // Data class wrapper so equal parameters give equal flows
    data class Flow(private val parsedJson: SegmentedResponse) : FlowFragment() {
        /**
         * Each call builds a new fragment from the held response.
         */
        override fun getFragment(): Fragment = newInstance(parsedJson)
    }

    /**
     * Resolved on first access and cached; missing arguments, or a value that is not a
     * SegmentedResponse, end in IllegalStateException.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        getArguments()
            ?.let { args ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(EXTRA_PARAMS, SegmentedResponse::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<android.os.Parcelable>(EXTRA_PARAMS) as? SegmentedResponse
                }
            }
            ?: throw IllegalStateException("Segmented Tabs parameters are required")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The response is stored before getViewsForTabs is called, on every view creation.
        viewModel.storeResponse(params)
        val viewsForTabs = viewModel.getViewsForTabs()

        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    SegmentedViewCompose(
                        parsedJson = params,
                        viewsForTabs = viewsForTabs,
                        fragmentManager = parentFragmentManager,
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each flow goes to handleMvvmFlow with baseActionListener, while errors and states are
        // not handled here.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onError = {},
            onState = {},
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )
    }
}
