/*
 * Shows one specialty's detail screen. The fragment gets its id and optional name from a
 * parcelable argument and renders a Compose view backed by SpecialtiesDetailViewModel. Each
 * onStart starts screen analytics, binds the view model's alerts, loading and flow events, and
 * requests the detail. onStop ends the tracking. The nested Flow builds the fragment from params,
 * or from an id and name.
 */
package com.ixlato.lib.specialties.ui.detail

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
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.specialties.R
import com.ixlato.lib.specialties.SpecialtiesAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

class SpecialtiesDetailFragment : DhBaseFragment() {

    companion object {
        /**
         * The key newInstance writes and detailParams reads, so both sides must use the same
         * value.
         */
        private const val EXTRA_PARAMS = "extra_params"
        fun newInstance(params: SpecialtiesDetailParams): SpecialtiesDetailFragment =
            SpecialtiesDetailFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_PARAMS, params) }
            }
    }

    /**
     * Resolved on first use, which is in onStart, with no locking. It throws if there are no
     * arguments or the stored value is not this type.
     */
    private val detailParams: SpecialtiesDetailParams by lazy(LazyThreadSafetyMode.NONE) {
        (arguments?.let {
            // API 33 and up uses the typed getParcelable. Older versions use the untyped call with
            // a safe cast, so a wrong type becomes null and hits the exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_PARAMS, SpecialtiesDetailParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(EXTRA_PARAMS) as? SpecialtiesDetailParams
            }
        }) ?: throw IllegalStateException("No params passed in")
    }

    internal val viewModel: SpecialtiesDetailViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                SpecialtiesDetailView(viewModel)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Report the detail screen with its analytic name and data
        val screen: SpecialtiesAnalyticScreens = SpecialtiesAnalyticScreens.DetailView(detailParams)
        // Computed once per onStart and captured by the anonymous Screen, so the same bundle feeds
        // both the Duet string and the Firebase data.
        val analyticName = screen.analyticName
        val analyticBundle = screen.analyticDataAsMap.toBundle()
        // Paired with stopTrackingScreen in onStop, so each visible period is tracked once.
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<SpecialtiesDetailFragment>(SpecialtiesDetailFragment::class.java) {
                override val duetName: String get() = analyticName
                override val duetData: String? get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle? get() = analyticBundle
            },
        )
        with(viewModel) {
            // The title falls back from the state title to the passed name, then to the default
            // string resource.
            bindViewModel(
                alertDelegate,
                loadingManager,
                scheduler,
                rxLifecycleAutoDispose,
                this,
                onState = { state ->
                    baseActionListener?.setTitle(state.title
                        ?: detailParams.name
                        ?: getString(R.string.specialties_default_title))
                },
                onFlow = { handleMvvmFlow(baseActionListener, it) }
            )
            // Runs on every onStart, so returning to the screen fetches the detail again.
            getDetail(detailParams.id)
        }
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    data class Flow(
        private val params: SpecialtiesDetailParams,
    ) : FlowFragment() {
        constructor(
            id: String,
            name: String?,
        ) : this(params = SpecialtiesDetailParams(id = id, name = name))

        /**
         * Each call creates a new fragment carrying this Flow's params.
         */
        override fun getFragment(): Fragment =
            SpecialtiesDetailFragment.newInstance(params)
    }
}
