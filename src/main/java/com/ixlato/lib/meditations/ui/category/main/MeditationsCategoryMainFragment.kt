/*
 * Shows the meditation categories screen as Compose content, with screen analytics and the MVVM
 * flow attached. The Koin view model is handed to MeditationsCategoryMainView inside
 * CommonMdcTheme. Each onStart starts tracking, binds the view model, sets the title and then
 * calls initialize, and onStop ends the tracking, so each visible period is tracked once.
 */
package com.ixlato.lib.meditations.ui.category.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.analytics.MeditationsAnalyticScreen
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class MeditationsCategoryMainFragment : DhBaseFragment() {

    /**
     * Lets flow navigation create this screen; every getFragment call builds a fresh instance
     * through the private factory.
     */
    object Flow : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    val viewModel: MeditationsCategoryMainViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole screen is Compose content, so no XML layout is inflated.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    MeditationsCategoryMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Screen tracking with no extra analytics data
        val screen: MeditationsAnalyticScreen = MeditationsAnalyticScreen.Categories
        val analyticName = screen.analyticName
        val analyticBundle: Bundle? = null
        // Both the Duet data and the Firebase data come from the same null bundle, so neither
        // carries extra fields.
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<MeditationsCategoryMainFragment>(MeditationsCategoryMainFragment::class.java) {
                override val duetName: String get() = analyticName

                override val duetData: String? get() = analyticBundle.getStringifiedMap()

                override val firebaseData: Bundle? get() = analyticBundle
            }
        )

        // Render is empty because the Compose view is given the view model itself; only actions
        // are routed, through handleMvvmFlow, to baseActionListener.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { },
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )

        baseActionListener?.setTitle(getString(R.string.meditations_exercises_title))

        // This runs after binding, so whatever initialize emits already has a bound handler, and
        // it repeats on every onStart.
        viewModel.initialize()
    }

    override fun onStop() {
        super.onStop()

        // Pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    internal companion object {
        private fun newInstance() = MeditationsCategoryMainFragment()
    }
}
