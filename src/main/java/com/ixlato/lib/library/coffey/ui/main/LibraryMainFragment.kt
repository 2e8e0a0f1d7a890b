/*
 * Hosts the health library main screen as a Compose view backed by a state-saving Koin view model.
 * Each onStart begins screen tracking, sets the title, binds the view model's alerts, loading and
 * flow events to the fragment's helpers, and then requests the initial state. onStop ends
 * tracking. Flow wraps the screen for flow-based navigation, and getFragment always builds a new
 * instance.
 */
package com.ixlato.lib.library.coffey.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.analytics.LibraryViewAnalytic
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LibraryMainFragment : DhBaseFragment() {

    companion object {
        fun newInstance(): LibraryMainFragment {
            return LibraryMainFragment()
        }
    }

    private val viewModel: LibraryMainViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new ComposeView is built on every view creation, with no XML layout. CommonMdcTheme
        // wraps it so the library view gets the shared theme.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    LibraryMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        DhTrackerSingleton.startTrackingScreen(requireActivity(), LibraryViewAnalytic.LibraryViewed)
        baseActionListener?.setTitle(
            getString(
                R.string.health_library_coffey_subtitle
            )
        )
        // State changes are ignored here; the compose view observes the view model directly
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = {},
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // This runs after bindViewModel, so the handlers are in place before loading begins.
        // Because it sits in onStart, it runs again each time the fragment is started.
        viewModel.getInitialState()
    }

    override fun onStop() {
        super.onStop()
        // This pairs with startTrackingScreen in onStart, so the screen is tracked only while the
        // fragment is started.
        DhTrackerSingleton.stopTrackingScreen()
    }

    data class Flow(private val name: String?): FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance()
        }
    }
}
