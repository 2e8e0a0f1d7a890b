/*
 * Shows the message list screen as a Compose view inside a fragment, backed by a view model from
 * Koin. Each time the fragment starts, it begins analytics screen tracking, binds the view model's
 * state and actions to the fragment's helpers, and then asks the view model to load messages.
 * Tracking ends on stop. State updates only set the title, which falls back to a default string
 * when the style has no title.
 */
package com.ixlato.lib.message.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.message.R
import com.ixlato.lib.message.analytics.MessageAnalyticScreens
import com.ixlato.lib.message.ui.main.compose.MessagesMainView
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MessageMainFragment : DhBaseFragment() {

    private val viewModel: MessageMainViewModel by viewModel()

    /**
     * Lets navigation code build this screen through newInstance.
     */
    object Flow : FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            CommonMdcTheme {
                MessagesMainView(viewModel = viewModel)
            }
        }
        return composeView
    }

    override fun onStart() {
        super.onStart()
        val screens: MessageAnalyticScreens = MessageAnalyticScreens.MainView
        val tracker: DhTracker = DhTrackerSingleton
        val analyticName = screens.analyticName
        // One bundle serves as both the stringified Duet data and the Firebase data, so both
        // report the same values.
        val analyticBundle = screens.analyticDataAsMap.toBundle()
        tracker.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<MessageMainFragment>(MessageMainFragment::class.java) {
                override val duetName: String get() = analyticName

                override val duetData: String? get() = analyticBundle.getStringifiedMap()

                override val firebaseData: Bundle? get() = analyticBundle
            }
        )

        // Binding comes before getMessages, so the state and actions that loading produces reach
        // updateState and handleMvvmFlow.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState
        ) { action -> handleMvvmFlow(baseActionListener, action) }

        // This runs on every start, so messages reload each time the screen comes back to the
        // foreground.
        viewModel.getMessages()
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun updateState(state: MessageMainViewModel.State) {
        // The default name is used when the style, screen or title is null.
        baseActionListener?.setTitle(state.style?.screen?.title ?: getString(R.string.message_default_name))
    }

    companion object {
        fun newInstance() = MessageMainFragment()
    }
}
