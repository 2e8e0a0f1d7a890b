/*
 * Hosts the provider detail screen. A factory packs ProvidersDetailParams into the fragment
 * arguments, the fragment reads them back lazily, and a Compose view renders
 * ProvidersDetailViewModel. Each onStart reports the screen to analytics, sets a default title,
 * binds the view model's alerts, loading, title and navigation to the host, then asks the view
 * model to load the provider. onStop ends screen tracking.
 */
package com.ixlato.lib.providers.ui.detail

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.providers.R
import com.ixlato.lib.providers.ui.ProvidersAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProvidersDetailFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_PARAMS = "extra_detail_params"

        /**
         * Params travel in the arguments bundle under EXTRA_PARAMS, the same key that params
         * reads, so every instance should be built here.
         */
        fun newInstance(params: ProvidersDetailParams): ProvidersDetailFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_PARAMS, params)

            return ProvidersDetailFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Navigation target that builds the fragment through newInstance, so it gets the same argument
     * packing.
     */
    data class Flow(private val params: ProvidersDetailParams): FlowFragment() {
        override fun getFragment(): Fragment = newInstance(params)
    }

    /**
     * Unsynchronized lazy, first read in onStart; missing arguments or a missing entry end in the
     * IllegalArgumentException.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.run {
            // Below API 33 only the untyped getParcelable is used, and as? turns a value of
            // another type into null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(EXTRA_PARAMS) as? ProvidersDetailParams
            } else {
                getParcelable(EXTRA_PARAMS, ProvidersDetailParams::class.java)
            }
        } ?: throw IllegalArgumentException("Need to pass in ProvidersDetailParams!")
    }

    private val viewModel by viewModel<ProvidersDetailViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ProvidersDetailView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Name and bundle are computed once per start, so the anonymous Screen returns the same
        // values each time it is asked.
        val analyticScreen: ProvidersAnalyticScreens = ProvidersAnalyticScreens.DetailView(params = params)
        val analyticName = analyticScreen.analyticName
        val analyticBundle = analyticScreen.analyticDataAsMap.toBundle()
        // Screen reported under this fragment's class with the analytic name and data of the detail view
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<ProvidersDetailFragment>(ProvidersDetailFragment::class.java) {
                override val duetName: String
                    get() = analyticName

                override val duetData: String?
                    get() = analyticBundle.getStringifiedMap()

                override val firebaseData: Bundle?
                    get() = analyticBundle
            }
        )
        // Default title until the view model emits one; onTitle falls back to this string when the
        // emitted title is null.
        baseActionListener?.setTitle(getString(R.string.providers_detail_title))
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = {
                baseActionListener?.setTitle(it.title ?: getString(R.string.providers_detail_title))
            },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // Runs on every onStart, after binding, so each return to the screen requests the provider
        // again.
        viewModel.getProvider(params)
    }

    override fun onStop() {
        super.onStop()

        DhTrackerSingleton.stopTrackingScreen()
    }
}
