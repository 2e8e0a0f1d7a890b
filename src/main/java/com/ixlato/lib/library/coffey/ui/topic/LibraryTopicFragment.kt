/*
 * Shows one health library topic in a Compose screen hosted by a fragment. The topic id and
 * optional name travel in the fragment arguments, which newInstance fills and Flow.getFragment
 * reuses, and are read lazily on first use. Each time the fragment starts, it begins screen
 * tracking, sets the title, binds the view model so its actions reach handleMvvmFlow, and asks the
 * view model for the topic. Stopping ends the screen tracking.
 */
package com.ixlato.lib.library.coffey.ui.topic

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

internal class LibraryTopicFragment : DhBaseFragment() {

    companion object {
        private const val EXTRA_TOPIC_ID = "extra_topic_id"
        private const val EXTRA_TOPIC_NAME = "extra_topic_name"

        fun newInstance(topicId: String, topicName: String?): LibraryTopicFragment {
            return LibraryTopicFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TOPIC_ID, topicId)
                    putString(EXTRA_TOPIC_NAME, topicName)
                }
            }
        }
    }

    /**
     * This is read on first access, in onStart. A fragment created without newInstance has no id,
     * so it throws IllegalArgumentException there.
     */
    private val topicId: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_TOPIC_ID)
            ?: throw IllegalArgumentException("Need to pass in the topicId")
    }

    /**
     * This is null when newInstance was given a null name, which makes onStart use the subtitle
     * string resource as the title.
     */
    private val topicName: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_TOPIC_NAME)
    }

    private val viewModel by viewModel<LibraryTopicViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    LibraryTopicView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        DhTrackerSingleton.startTrackingScreen(requireActivity(), LibraryViewAnalytic.TopicViewed)
        baseActionListener?.setTitle(topicName ?: getString(R.string.health_library_coffey_subtitle))
        // The state callback does nothing because LibraryTopicView collects the state itself. Only
        // the view model's actions are handled here.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { /* no-op */ },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )
        // This runs on every onStart, so the topic is requested again each time the fragment
        // returns. The call comes after bindViewModel, so the binding is already in place.
        viewModel.getTopic(topicId)
    }

    override fun onStop() {
        super.onStop()
        // This pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Builds the fragment through newInstance, so its arguments are filled the same way as a
     * direct call.
     */
    data class Flow(
        private val topicId: String,
        private val topicName: String?
    ) : FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance(topicId, topicName)
        }
    }
}
