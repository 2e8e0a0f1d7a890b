/*
 * Shows a Compose list of waypoints for one building and category, driven by a view model obtained
 * through Koin's stateViewModel. The Flow value puts both ids into the fragment's arguments. On
 * each start the fragment begins screen tracking, binds the view model and requests waypoints; on
 * stop it ends tracking.
 */
package com.ixlato.lib.wayfinding.ui.select.waypoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.wayfinding.WayfindingAnalyticScreens
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class WayfindingWaypointsFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_BUILDING_ID = "extra_building_id"
        private const val EXTRA_CATEGORY_ID = "extra_category_id"

        /**
         * The ids go into the arguments bundle so they survive the fragment being recreated; the
         * lazy fields below read them back.
         */
        private fun newInstance(buildingId: Int, categoryId: Int): WayfindingWaypointsFragment {
            return WayfindingWaypointsFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_BUILDING_ID, buildingId)
                    putInt(EXTRA_CATEGORY_ID, categoryId)
                }
            }
        }
    }

    /**
     * Each read of fragment builds a new instance.
     */
    data class Flow(val buildingId: Int, val categoryId: Int) : FlowFragment() {
        override fun getFragment(): Fragment =
            newInstance(buildingId, categoryId)
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so these are null only when no arguments bundle
     * was set at all.
     */
    private val buildingId: Int? by lazy(LazyThreadSafetyMode.NONE) { arguments?.getInt(EXTRA_BUILDING_ID) }
    private val categoryId: Int? by lazy(LazyThreadSafetyMode.NONE) { arguments?.getInt(EXTRA_CATEGORY_ID) }

    private val viewModel: WayfindingWaypointsViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                WayfindingWaypointsView(viewModel)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val analyticName = WayfindingAnalyticScreens.SelectPointView.analyticName
        val analyticBundle: Bundle? = null
        // Paired with stopTrackingScreen in onStop, so tracking spans each visible period, with a
        // fixed screen name and a null data bundle.
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<WayfindingWaypointsFragment>(WayfindingWaypointsFragment::class.java) {
                override val duetName: String
                    get() = analyticName
                override val duetData: String?
                    get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle?
                    get() = analyticBundle
            }
        )
        // stateHandler is empty because the composable renders state itself; flow events go to
        // handleMvvmFlow for navigation.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { },
            onFlow = { flow ->
                handleMvvmFlow(baseActionListener, flow)
            }
        )

        // Runs on every start, so returning to the screen requests waypoints again; a missing id
        // throws instead of loading.
        viewModel.getWaypoints(
            buildingId = buildingId ?: throw IllegalArgumentException("buildingId was null"),
            categoryId = categoryId ?: throw IllegalArgumentException("categoryId was null")
        )
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }
}
