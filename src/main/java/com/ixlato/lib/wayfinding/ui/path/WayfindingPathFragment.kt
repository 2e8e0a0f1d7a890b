/*
 * Shows a route between two chosen points in a building as a Compose screen and flattens the host
 * activity's app bar while the screen exists. A Flow value builds the fragment and packs its four
 * inputs into the arguments bundle, and lazy properties read them back. Each onStart binds the
 * view model, starts screen tracking and asks the view model for the path. Every emitted state
 * becomes the host's subtitle. onCreateView saves and zeroes the app bar elevation and onDestroy
 * writes it back, so the two act as a pair on the same activity.
 */
package com.ixlato.lib.wayfinding.ui.path

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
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
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.wayfinding.WayfindingAnalyticScreens
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import com.google.android.material.appbar.AppBarLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class WayfindingPathFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_BUILDING_ID = "extra_building_id"
        private const val EXTRA_START_POINT = "extra_start_point"
        private const val EXTRA_END_POINT = "extra_end_point"
        private const val EXTRA_AVOID_STAIRS = "extra_avoid_stairs"

        /**
         * Private, so the only way to build this fragment is Flow.fragment, which always supplies
         * all four argument keys.
         */
        private fun newInstance(
            buildingId: Int,
            startSelection: WayfindingSelectedResult,
            endSelection: WayfindingSelectedResult,
            avoidStairs: Boolean
        ): WayfindingPathFragment {
            return WayfindingPathFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_BUILDING_ID, buildingId)
                    putParcelable(EXTRA_START_POINT, startSelection)
                    putParcelable(EXTRA_END_POINT, endSelection)
                    putBoolean(EXTRA_AVOID_STAIRS, avoidStairs)
                }
            }
        }
    }

    /**
     * A navigation request holding the route inputs; every read of fragment creates a new fragment
     * instance with a fresh bundle.
     */
    data class Flow(
        val buildingId: Int,
        val startSelection: WayfindingSelectedResult,
        val endSelection: WayfindingSelectedResult,
        val avoidStairs: Boolean
    ) : FlowFragment() {
        override fun getFragment(): Fragment =
            newInstance(buildingId, startSelection, endSelection, avoidStairs)
    }

    object FlowPopFragment : FlowClose()

    /**
     * Koin creates this view model for the fragment, and the same instance serves the Compose
     * content and the state binding.
     */
    private val viewModel: WayfindingPathViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val view = ComposeView(context)

        /*
         * Remember the toolbar elevation, then disable it and hide the subtitle divider.
         */
        if (!appBarLayoutElevationSaved) {
            appBarLayoutElevation = requireActivity().findViewById<AppBarLayout?>(R.id.appBarLayout)
                ?.elevation
                ?: 0f
            appBarLayoutElevationSaved = true
        }
        /**
         * Looked up again rather than reused; if no app bar exists, nothing changes and the saved
         * elevation stays 0f.
         */
        requireActivity().findViewById<AppBarLayout?>(R.id.appBarLayout)?.let {
            it.elevation = 0f
        }
        requireActivity().findViewById<View?>(R.id.dh_include_subtitle_divider)?.let {
            it.visibility = View.GONE
        }

        /**
         * The Compose content reads the view model itself; the fragment only turns states into the
         * subtitle.
         */
        view.setContent {
            CommonMdcTheme {
                WayfindingPathView(viewModel = viewModel)
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // No extra data is sent: the Firebase bundle is always null, and duetData is derived from
        // that same null.
        val analyticName = WayfindingAnalyticScreens.PathView.analyticName
        val analyticBundle: Bundle? = null
        // Tracking starts here and stops in onStop, so it covers only the time the screen is
        // started.
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<WayfindingPathFragment>(WayfindingPathFragment::class.java) {
                override val duetName: String
                    get() = analyticName
                override val duetData: String?
                    get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle?
                    get() = analyticBundle
            }
        )

        // Bound on every start; each emitted state reaches onStateChange, and flow events go to
        // the host's action listener.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = ::onStateChange,
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // getInt and getBoolean return 0 or false for a missing key, so those two are null only
        // when arguments is null. The points are also null when stored with another type. The path
        // is requested again on every start.
        val buildingId = requireNotNull(buildingId) { "buildingId was null" }
        val startPoint = requireNotNull(startPoint) { "startPoint was null" }
        val endPoint = requireNotNull(endPoint) { "endPoint was null" }
        val avoidStairs = requireNotNull(avoidStairs) { "avoidStairs was null" }
        viewModel.getPath(buildingId, startPoint, endPoint, avoidStairs)
    }

    /**
     * Undoes the changes from onCreateView, using the elevation saved there.
     */
    override fun onDestroy() {
        super.onDestroy()
        /*
         * Show the subtitle divider again and restore the toolbar elevation.
         */
        requireActivity().findViewById<View?>(R.id.dh_include_subtitle_divider)?.let {
            it.visibility = View.VISIBLE
        }
        requireActivity().findViewById<AppBarLayout?>(R.id.appBarLayout)?.let {
            it.elevation = appBarLayoutElevation
        }
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Holds the app bar elevation captured in onCreateView until onDestroy restores it.
     */
    private var appBarLayoutElevation: Float = 0f

    /**
     * Set once the elevation has been captured, so a recreated view does not overwrite it.
     */
    private var appBarLayoutElevationSaved: Boolean = false

    /**
     * Computed once on first access and then cached. Thread safety is skipped, so this must be
     * read from one thread.
     */
    private val buildingId: Int? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(EXTRA_BUILDING_ID)
    }

    private val startPoint: WayfindingSelectedResult? by lazy(LazyThreadSafetyMode.NONE) {
        // API 33 and later use the typed getParcelable. Older versions use the deprecated untyped
        // call with a safe cast, so a value of another type becomes null instead of throwing.
        @Suppress("DEPRECATION")
        val obj =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(
                    EXTRA_START_POINT,
                    WayfindingSelectedResult::class.java
                )
            } else {
                arguments?.getParcelable(EXTRA_START_POINT) as? WayfindingSelectedResult
            }
        obj
    }

    /**
     * Same lookup as startPoint, keyed by EXTRA_END_POINT.
     */
    private val endPoint: WayfindingSelectedResult? by lazy(LazyThreadSafetyMode.NONE) {
        @Suppress("DEPRECATION")
        val obj =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(EXTRA_END_POINT, WayfindingSelectedResult::class.java)
            } else {
                arguments?.getParcelable(EXTRA_END_POINT) as? WayfindingSelectedResult
            }
        obj
    }

    /**
     * Returns false, not null, when the key is missing but the bundle exists.
     */
    private val avoidStairs: Boolean? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBoolean(EXTRA_AVOID_STAIRS)
    }

    /*
     *******************************************************************************************
     * ViewModel
     *******************************************************************************************
     */

    private fun onStateChange(state: WayfindingPathViewModel.State) {
        // Both points must already be present. The state combines their names into the subtitle
        // text.
        val startName = startPoint!!.name
        val endName = endPoint!!.name
        val subtitleText = state.getSubtitle(startName, endName, requireContext())
        setCustomSubtitle(subtitleText)
    }

    /*
     *******************************************************************************************
     * Helpers.
     *******************************************************************************************
     */

    private fun setCustomSubtitle(subtitleText: SpannableStringBuilder) {
        // Does nothing without a listener. Empty text hides the subtitle instead of showing a
        // blank line.
        baseActionListener?.apply {
            showSubtitle(subtitleText.isNotEmpty())
            setSubtitle(subtitleText)
        }
    }
}
