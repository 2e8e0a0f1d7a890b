/*
 * Shows the home screen as a Compose view inside a fragment and sends every navigation flow, from
 * the composable or the view model, through handleFlow. Tab-switch flows go to the host activity
 * through BottomNavigationFlowActionListener, which is looked up in onStart and cleared in onStop,
 * so they only work while the fragment is started. Other flows go to the shared MVVM handler. Each
 * state update decides whether the drawer menu item and the activity drawer are enabled, and may
 * start the in-app review.
 */
package com.ixlato.lib.homescreen.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.homescreen.R
import com.ixlato.lib.homescreen.analytics.HomeViewAnalytic
import com.ixlato.lib.homescreen.ui.drawer.icon.DrawerIconWithBadge
import com.ixlato.lib.homescreen.ui.main.compose.HomescreenMainView
import com.ixlato.lib.homescreen.ui.tabs.BaseHomescreenTabsActivity
import com.ixlato.lib.homescreen.ui.tabs.HomescreenTabsViewModel
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.google.android.play.core.review.ReviewManagerFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class HomescreenMainFragment : DhBaseFragment() {

    /**
     * Obtained through Koin's viewModel, which gives the view model access to saved state.
     */
    internal val viewModel: HomescreenMainViewModel by viewModel()

    private var bottomNavigationFlowActionListener: BottomNavigationFlowActionListener? = null

    interface BottomNavigationFlowActionListener {
        fun onFlowUpdated(flow: Mvvm.Flow)
        fun onSignOutClicked(onAllow: () -> Unit, onDeny: () -> Unit)
    }

    internal fun handleFlow(flow: Mvvm.Flow) {
        when (flow) {
            is HomescreenTabsViewModel.SwitchTabFlow -> {
                // The elvis throws whenever the listener is null: either the host activity does
                // not implement the interface, or the fragment is outside its onStart–onStop
                // window.
                bottomNavigationFlowActionListener?.onFlowUpdated(flow)
                    ?: throw IllegalArgumentException("Error the host activity needs to implement BottomNavigationFlowActionListener")
            }
            else -> {
                // A flow the common handler does not recognise is only logged, never thrown.
                if (!handleMvvmFlow(baseActionListener, flow)) {
                    Timber.e("Error handling the Mvvm.Flow: $flow")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        with(requireContext()) {
            return ComposeView(this).apply {
                setContent {
                    CommonMdcTheme {
                        // The composable receives the same handleFlow used by the view-model
                        // binding, so UI events and view-model flows are routed identically.
                        HomescreenMainView({ flow -> handleFlow(flow) }, viewModel)
                    }
                }
            }
        }
    }

    @SuppressLint("AutoDispose")
    override fun onStart() {
        super.onStart()
        DhTrackerSingleton.startTrackingScreen(requireActivity(), HomeViewAnalytic)
        baseActionListener?.setTitle(title = null)
        // Assigned before bindViewModel so that a SwitchTabFlow delivered through the binding can
        // find the listener.
        bottomNavigationFlowActionListener = activity as? BottomNavigationFlowActionListener
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::onStateUpdated,
            onFlow = ::handleFlow
        )
        viewModel.getState()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.homescreen_menu_drawer, menu)
        val item = menu.findItem(R.id.homescreenMenuDrawerMenuItem)
        item?.let {
            val customIcon = DrawerIconWithBadge(requireContext()).apply {
                // The custom action view receives the click itself. It forwards the click to the
                // activity's onOptionsItemSelected with the original menu item, so the activity
                // still handles it.
                onClickCallback = { activity?.onOptionsItemSelected(item) }
            }
            it.actionView = customIcon
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying the "filters_result" extra are handled. If the parcelable is
        // missing, the method returns without posting anything.
        if (data?.hasExtra("filters_result") == true) {
            val filterResult =
                data.getParcelableExtra<CommonFilterResult>("filters_result") ?: return
            Rx2Bus.getInstance().post(filterResult)
        }
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
        // Cleared so that tab-switch flows arriving after onStop throw rather than reaching the
        // activity. The drawer is disabled here for the same period.
        bottomNavigationFlowActionListener = null
        (activity as? BaseHomescreenTabsActivity)?.enableDrawer(false)
    }

    internal fun onStateUpdated(state: HomescreenMainViewModel.State) {
        // The drawer is enabled only when both conditions hold. For example, showDrawer = true
        // under any other host activity hides the options menu and leaves the drawer off.
        val drawerEnabled = (activity is BaseHomescreenTabsActivity) && state.showDrawer
        setHasOptionsMenu(drawerEnabled)
        (activity as? BaseHomescreenTabsActivity)?.enableDrawer(drawerEnabled)
        // The review is requested every time a state with displayAppReview arrives, not just once.
        if (state.displayAppReview) {
            displayInAppReview()
        }
    }

    private fun displayInAppReview() {
        val reviewManager = ReviewManagerFactory.create(requireContext())
        val request = reviewManager.requestReviewFlow()
        // The listener runs asynchronously, so the activity may already be gone.
        // onLaunchReviewFlow is still reported to the view model in that case.
        request.addOnCompleteListener { task ->
            if(task.isSuccessful) {
                val reviewInfo = task.result
                activity?.let { activity -> reviewManager.launchReviewFlow(activity, reviewInfo) }
                viewModel.onLaunchReviewFlow()
            } else {
                // OK, fail silently.
                Timber.e(task.exception, "Error showing review dialog")
            }
        }
    }

    object Flow : FlowFragment() {

        /**
         * Each call builds a fresh fragment through newInstance.
         */
        override fun getFragment(): Fragment = HomescreenMainFragment.newInstance()
    }

    companion object {

        fun newInstance(): HomescreenMainFragment {
            return HomescreenMainFragment()
        }
    }
}
