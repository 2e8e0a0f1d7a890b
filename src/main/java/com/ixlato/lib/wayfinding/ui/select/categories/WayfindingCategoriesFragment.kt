/*
 * Shows a Compose screen of wayfinding categories for one building. A Flow value builds the
 * fragment with the building id stored in its arguments, and the id is read lazily on first use.
 * onCreateView draws WayfindingCategoriesView from that id and a Koin state view model. onStart
 * starts screen analytics, binds the view model to the base fragment's alert, loading and
 * scheduling helpers, then asks it to load frequents and categories. onStop ends the tracking that
 * onStart began.
 */
package com.ixlato.lib.wayfinding.ui.select.categories

import android.os.Bundle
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
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.wayfinding.WayfindingAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

class WayfindingCategoriesFragment : DhBaseFragment() {

    data class Flow(
        val buildingId: Int
    ) : FlowFragment() {
        override fun getFragment(): Fragment =
            newInstance(
                buildingId
            )

    }

    companion object {
        private const val EXTRA_BUILDING_ID = "extra_building_id"

        private fun newInstance(buildingId: Int): WayfindingCategoriesFragment =
            WayfindingCategoriesFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_BUILDING_ID, buildingId)
                }
            }
    }

    /**
     * This is null only when the arguments bundle is missing; a bundle without the key gives 0.
     */
    private val buildingId by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(EXTRA_BUILDING_ID)
    }

    internal val viewModel: WayfindingCategoriesViewModel by viewModel()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    // -1 stands in when no building id was passed
                    WayfindingCategoriesView(buildingId ?: -1, viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val analyticName = WayfindingAnalyticScreens.CategoryView.analyticName
        val analyticBundle: Bundle? = null
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<WayfindingCategoriesFragment>(WayfindingCategoriesFragment::class.java) {
                override val duetName: String
                    get() = analyticName

                override val duetData: String?
                    get() = analyticBundle.getStringifiedMap()

                override val firebaseData: Bundle?
                    get() = analyticBundle
            }
        )

        // This runs on every start, and flow events from the view model go to the base action
        // listener.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { }
        ) {
            handleMvvmFlow(baseActionListener, it)
        }

        // The fallback used for drawing never reaches the view model, because a missing bundle
        // fails here first. The !! is still needed because a delegated property cannot be
        // smart-cast.
        requireNotNull(buildingId) { "buildingId was null" }
        viewModel.getFrequentsAndCategories(buildingId!!)
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }
}
