/*
 * Hosts a Compose location detail screen in a fragment. The LocationDetailParams parcelable is
 * passed through the arguments bundle that newInstance sets, and it is read lazily. Its id seeds
 * the Koin view model. onCreateView draws the view model's state; onStart starts screen tracking,
 * sets the title, binds the view model and begins loading; onStop ends tracking.
 */
package com.ixlato.lib.locations.ui.detail

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.locations.R
import com.ixlato.lib.locations.ui.LocationsAnalyticScreens
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Shows the details for a location
 *
 * @property params the params required to create this fragment
 */
class LocationsDetailFragment : DhBaseFragment() {

    /**
     * Read once on first access. Android 13 and later use the typed getParcelable overload, while
     * older versions cast the untyped result. A missing bundle or a value of the wrong type throws
     * IllegalArgumentException.
     */
    private val params: LocationDetailParams by lazy(LazyThreadSafetyMode.NONE) {
            arguments?.run {
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelable(
                    EXTRA_PARAMS,
                    LocationDetailParams::class.java
                ) else getParcelable<android.os.Parcelable>(EXTRA_PARAMS) as? LocationDetailParams)
            } ?: throw IllegalArgumentException("Need to pass in the params")
        }

    /**
     * Only params.id reaches the view model, so the arguments must be readable before the view
     * model is first used.
     */
    private val viewModel: LocationsDetailViewModel by viewModel {
        parametersOf(
            params.id,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    LocationsDetailView(viewModel)
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Tracking starts in every onStart and stops in onStop, so each return to this screen is
        // recorded again.
        val analyticsScreen = LocationsAnalyticScreens.DetailView(params)

        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            Screen(analyticsScreen.analyticName, analyticsScreen.analyticDataAsMap.toBundle())
        )

        baseActionListener?.setTitle(params.name ?: getString(R.string.locations_default_name))
        // Binding runs on every start, before getDetail begins loading, so loading and flow
        // results go to this fragment's alert, loading and navigation handlers.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = {},
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        //Start the loading
        viewModel.getDetail()
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Adapts the analytic name and data bundle to the tracker's screen type. duetData is rebuilt
     * from the bundle by getStringifiedMap on each read.
     */
    private class Screen(
        override val duetName: String,
        override val firebaseData: Bundle?,
    ) : DhTracker.Screen<LocationsDetailFragment>(LocationsDetailFragment::class.java) {
        override val duetData: String?
            get() = firebaseData.getStringifiedMap()
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        /**
         * Creates the new instance of this fragment
         *
         * @param params the params for this screen
         */
        fun newInstance(params: LocationDetailParams): LocationsDetailFragment =
            LocationsDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_PARAMS, params)
                }
            }
    }

    /**
     * A navigation step that builds the fragment through newInstance, so the params always end up
     * in the arguments bundle.
     */
    data class Flow(private val params: LocationDetailParams) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(params)
    }
}
