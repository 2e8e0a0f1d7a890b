/*
 * Shows a page whose content is loaded through PageBuilderViewModel and drawn with Compose. The
 * page parameters, and optional debug page data, come from the fragment arguments set by the
 * companion factories. The Flow and DebugFlow wrappers call those same factories. Each onStart
 * binds the view model and asks it for the page; the completion callback updates the title and
 * tracks the page. Clicks inside the Compose view are routed as Mvvm.Flow values to
 * handleMvvmFlow.
 */
package com.ixlato.lib.pagebuilder.ui

import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.pagebuilder.analytics.PageBuilderAnalyticTracker
import com.ixlato.lib.rx2.bus.Rx2Bus
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PageBuilderFragment : DhBaseFragment() {

    /**
     * Read once, on first access, which happens in onCreateView. Missing arguments or a missing
     * parcel throw IllegalArgumentException, so this fragment must be built through newInstance or
     * newDebugInstance.
     */
    private val params: PageBuilderParams by lazy(NONE) {
        arguments?.run {
            if (SDK_INT >= TIRAMISU) getParcelable(EXTRA_PARAMS, PageBuilderParams::class.java)
            else @Suppress("DEPRECATION") getParcelable(EXTRA_PARAMS) as? PageBuilderParams
        } ?: throw IllegalArgumentException("Error need to pass in the PageBuilderParams")
    }

    /**
     * Null for fragments made by newInstance, since only newDebugInstance puts this extra in the
     * arguments.
     */
    private val debugParams: DebugPageData? by lazy(NONE) {
        arguments?.run {
            if (SDK_INT >= TIRAMISU) getParcelable(EXTRA_DEBUG_PARAMS, DebugPageData::class.java)
            else @Suppress("DEPRECATION") getParcelable(EXTRA_DEBUG_PARAMS) as? DebugPageData
        }
    }

    private val viewModel: PageBuilderViewModel by viewModel()
    private val analyticTracker: PageBuilderAnalyticTracker by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Shows the title from the arguments at once; onCompleted later replaces it with the
            // title of the loaded page.
            baseActionListener?.setTitle(params.title)
            setContent {
                CommonMdcTheme {
                    PageBuilderFragView(
                        onFlow = {
                            handleFlow(it)
                        },
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so returning to the fragment binds the view model again and
        // fires a new getView request.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = {
                baseActionListener?.setTitle(it.page.title)
                analyticTracker.trackPage(requireActivity(), it.page)
            },
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )
        // For a normal instance the second argument is null. For a debug instance it is the page
        // carried in the debug data.
        viewModel.getView(params, debugParams?.page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry a "filters_result" extra are handled; other results are ignored
        // after the super call.
        if (data?.hasExtra("filters_result") == true) {
            val result = if (SDK_INT >= TIRAMISU) {
                data.getParcelableExtra("filters_result", CommonFilterResult::class.java)
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableExtra("filters_result") as? CommonFilterResult
            }
            // A result that is missing or of another type is dropped. A valid one is posted to
            // Rx2Bus for any subscriber.
            result?.let {
                Rx2Bus.getInstance().post(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Called on every stop, alongside the trackPage call that runs in onStart's completion
        // callback.
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun handleFlow(flow: Mvvm.Flow) {
        val handled = handleMvvmFlow(
            baseActionListener = baseActionListener,
            flow = flow
        )

        // A flow that handleMvvmFlow does not handle is only logged, and the click has no other
        // effect.
        if (!handled) {
            Timber.e("Error handling the Mvvm.Flow: $flow")
        }
    }

    /**
     * Lets this page be pushed as a FlowFragment; the fragment is built from the wrapped params
     * through newInstance.
     */
    data class Flow(private val params: PageBuilderParams) : FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance(params)
        }
    }

    data class DebugFlow(private val debugParams: DebugPageData): FlowFragment() {
        override fun getFragment(): Fragment {
            return newDebugInstance(debugParams)
        }
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_params"
        private const val EXTRA_DEBUG_PARAMS = "extra_debug_params"

        fun newInstance(params: PageBuilderParams): PageBuilderFragment =
            PageBuilderFragment().apply {
                arguments = bundleOf(EXTRA_PARAMS to params)
            }

        /**
         * Stores PageBuilderParams.DEBUG as the required params, so the params lookup still
         * succeeds, and stores the debug data beside it.
         */
        fun newDebugInstance(debugParams: DebugPageData): PageBuilderFragment =
            PageBuilderFragment().apply {
                arguments = bundleOf(
                    EXTRA_PARAMS to PageBuilderParams.DEBUG,
                    EXTRA_DEBUG_PARAMS to debugParams
                )
            }
    }
}
