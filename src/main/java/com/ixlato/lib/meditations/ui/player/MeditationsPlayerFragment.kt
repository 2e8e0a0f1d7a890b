/*
 * Shows the meditation player for one exercise as a Compose view backed by a view model that keeps
 * saved state. newInstance stores the exercise in the fragment arguments. The exercise property
 * reads it back the first time the exercise is needed, in composition or onStart. Every onStart
 * begins screen tracking, binds the view model so its flow events go to handleMvvmFlow, and passes
 * the exercise to initialize. onStop ends the tracking, so each visible period is tracked once.
 */
package com.ixlato.lib.meditations.ui.player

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
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticScreen
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.ui.player.view.MeditationsPlayerView
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MeditationsPlayerFragment : DhBaseFragment() {

    object CloseFlow : FlowClose()

    /**
     * Gives navigation code a fragment whose arguments already hold the exercise, by building it
     * through newInstance.
     */
    data class NavigateFlow(private val exercise: MeditationsExercise) : FlowFragment() {
        override fun getFragment(): Fragment =
            newInstance(exercise)
    }

    private val viewModel: MeditationsPlayerViewModel by viewModel()

    /**
     * The value is read from the arguments once and then cached without synchronization. If the
     * arguments or the exercise are missing, the first access throws, which crashes composition or
     * onStart.
     */
    private val exercise by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_MEDITATION, MeditationsExercise::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_MEDITATION) as? MeditationsExercise
            }
        } ?: error("Meditation exercise was not provided")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CommonMdcTheme {
                MeditationsPlayerView(
                    exercise = exercise,
                    viewModel = viewModel
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val analyticName = MeditationsAnalyticScreen.Exercise.analyticName
        // The screen is tracked without any extra analytic data
        val analyticBundle: Bundle? = null
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<MeditationsPlayerFragment>(MeditationsPlayerFragment::class.java) {
                override val duetName: String get() = analyticName
                override val duetData: String? get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle? get() = analyticBundle
            }
        )
        // Binding runs on every start, not only the first, so it is redone after the fragment
        // returns from the background. The empty onState means states are ignored here, and only
        // flow events are acted on.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = {}
        ) { flow ->
            handleMvvmFlow(baseActionListener, flow)
        }
        // Because this line is in onStart, initialize is called again with the same exercise each
        // time the fragment becomes visible.
        viewModel.initialize(exercise)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    companion object {
        /**
         * newInstance and the exercise property must use this same key.
         */
        private const val EXTRA_MEDITATION = "extra_meditation"

        fun newInstance(exercise: MeditationsExercise) =
            MeditationsPlayerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_MEDITATION, exercise)
                }
            }
    }
}
