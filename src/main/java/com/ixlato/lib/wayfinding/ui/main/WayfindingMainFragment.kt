/*
 * Shows the wayfinding main screen as Compose content inside a fragment, driven by a saved-state
 * view model. On every start it begins analytics tracking, closes the keyboard, and binds the view
 * model. After binding, state changes set the activity title and flow events go to the base action
 * listener. It then shows the toolbar and calls initialize. Tracking stops in onStop. Waypoint
 * selection results come back through onActivityResult and are passed to the view model as the
 * start or end point.
 */
package com.ixlato.lib.wayfinding.ui.main

import android.app.Activity
import android.content.Intent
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
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.wayfinding.WayfindingAnalyticScreens
import com.ixlato.lib.wayfinding.ui.select.WayfindingSelectedResult
import org.koin.androidx.viewmodel.ext.android.viewModel

class WayfindingMainFragment : DhBaseFragment() {

    companion object {
        private fun newInstance() = WayfindingMainFragment()
    }

    /**
     * Koin resolves this lazily with saved state, so it must not be touched before the fragment is
     * attached.
     */
    private val viewModel: WayfindingMainViewModel by viewModel()

    object Flow : FlowFragment() {
        // A new fragment instance is created on every access
        override fun getFragment(): Fragment =
            newInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Each call builds a new ComposeView, so the UI is recreated whenever the view is
        // recreated.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    WayfindingMainView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The bundle is always null, so getFirebaseData always returns null.
        val analyticBundle: Bundle? = null
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<WayfindingMainFragment>(WayfindingMainFragment::class.java) {
                override val duetName get() = WayfindingAnalyticScreens.MainView.analyticName
                override val duetData get() = analyticBundle.getStringifiedMap()
                override val firebaseData get(): Bundle? = analyticBundle
            }
        )

        DhUtils.closeKeyboard(requireActivity())
        // Binding happens in onStart, so it is repeated each time the fragment becomes visible
        // again, for example after returning from waypoint selection.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::onStateChange
        ) {
            handleMvvmFlow(baseActionListener, it)
        }
        baseActionListener?.let {
            it.showSubtitle(false)
            it.showToolbar(true)
        }
        // Runs on every start, after binding and toolbar setup, not only the first time.
        viewModel.initialize()
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun onStateChange(state: WayfindingMainViewModel.State) {
        activity?.apply {
            // If the state has a navigation string such as "Directions", that becomes the title.
            // If it is null, the wayfinding_main_title resource is used instead.
            title = state.screenStrings.navigation ?: getString(R.string.wayfinding_main_title)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request codes 1234 and 4321 are handled; any other code is ignored. Results other
        // than RESULT_OK are dropped without telling the view model.
        when(requestCode) {
            // Start waypoint selection
            1234 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // API 33 and later use the typed overload. Older versions use the untyped call
                    // with a safe cast, so a wrong type becomes null. A missing intent or extra
                    // also gives null, which is still passed on.
                    val selectedWaypoint = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(
                            "on_result_extra_selected_waypoint",
                            WayfindingSelectedResult::class.java
                        )
                    } else {
                        data?.getParcelableExtra<Parcelable>("on_result_extra_selected_waypoint") as? WayfindingSelectedResult
                    }
                    viewModel.onStartSelected(selectedWaypoint)
                }
            }
            // End waypoint selection
            4321 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val selectedWaypoint = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(
                            "on_result_extra_selected_waypoint",
                            WayfindingSelectedResult::class.java
                        )
                    } else {
                        data?.getParcelableExtra<Parcelable>("on_result_extra_selected_waypoint") as? WayfindingSelectedResult
                    }
                    // Same extraction as the start case, but the result is sent as the end
                    // waypoint.
                    viewModel.onEndSelected(selectedWaypoint)
                }
            }
        }
    }
}
