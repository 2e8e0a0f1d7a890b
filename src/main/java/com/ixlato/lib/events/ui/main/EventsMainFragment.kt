/*
 * Hosts the events screen: a ComposeView renders EventsMainView from an EventsMainViewModel, while
 * the fragment handles titling, analytics and navigation. The title comes from the arguments that
 * newInstance writes, and Flow uses newInstance when a flow opens this screen. Each onStart begins
 * screen tracking, sets the title, binds the view model and requests events. onStop ends the
 * tracking, so it covers only the started period.
 */
package com.ixlato.lib.events.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.events.R
import com.ixlato.lib.events.analytics.EventsViewAnalytic
import com.ixlato.lib.events.api.responses.getTitle
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventsMainFragment : DhBaseFragment() {
    /**
     * Read once from the arguments bundle. It is null when newInstance got a null title or no
     * arguments exist, and the default title string is then shown.
     */
    private val name by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString(EXTRA_NAME) }

    internal val viewModel: EventsMainViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    EventsMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val analytic: EventsViewAnalytic = EventsViewAnalytic.MainView
        // Screen descriptor built from the analytic event
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<EventsMainFragment>(EventsMainFragment::class.java) {
                // These getters read the MainView analytic on every call, so the tracker gets its
                // name, data and Firebase bundle.
                override val duetName: String
                    get() = analytic.analyticName
                override val duetData: String?
                    get() = analytic.duetData
                override val firebaseData: Bundle?
                    get() = analytic.mapPreBundle.toBundle()
            }
        )

        baseActionListener?.setTitle(name ?: getString(R.string.events_default_title))

        // Each state replaces the toolbar title with the title of its style, with name
        // passed as an argument. Flow events go to handleMvvmFlow.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { baseActionListener?.setTitle(it.style.getTitle(requireContext(), name)) },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        // Runs on every start, so events are requested again each time the screen returns.
        viewModel.getEvents()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        fun newInstance(title: String?) = EventsMainFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_NAME, title)
            }
        }
    }

    data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment = EventsMainFragment.newInstance(name)
    }
}
