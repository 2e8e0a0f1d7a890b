/*
 * Hosts the specialties main screen as a Compose view inside a fragment. On each start it begins
 * screen tracking, binds the view model so that state updates the action-bar title and flow events
 * go to handleMvvmFlow, then requests the specialties. Stopping ends the screen tracking that
 * start began, so the two stay paired per visible period.
 */
package com.ixlato.lib.specialties.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.specialties.R
import com.ixlato.lib.specialties.SpecialtiesAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

class SpecialtiesMainFragment : DhBaseFragment() {

    object Flow : FlowFragment() {
        override fun getFragment() = newInstance()
    }

    /**
     * Koin resolves the view model lazily, scoped to this fragment; the composed view and the
     * bindings in onStart share the same instance.
     */
    val viewModel by viewModel<SpecialtiesMainViewModel>()

    companion object {
        fun newInstance() = SpecialtiesMainFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return ComposeView(requireContext()).apply {
            // The composable reads the same viewModel that onStart binds, so rendering and title
            // or flow handling see one state source.
            setContent {
                CommonMdcTheme {
                    SpecialtiesMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val screen = SpecialtiesAnalyticScreens.MainView
        val name: String = screen.analyticName
        // Name and data are computed once per onStart and captured by the anonymous Screen, so
        // getFirebaseData returns this Bundle and getDuetData its string map.
        val data: Bundle? = screen.analyticDataAsMap.toBundle()
        DhTrackerSingleton.startTrackingScreen(requireActivity(), object :
                DhTracker.Screen<SpecialtiesMainFragment>(SpecialtiesMainFragment::class.java) {
            override val duetName get() = name
            override val duetData get() = data.getStringifiedMap()
            override val firebaseData get() = data
        })

        bindViewModel(
                alertDelegate,
                loadingManager,
                scheduler,
                rxLifecycleAutoDispose,
                viewModel,
                onState = {
                    // Falls back to the default title when the layout has none
                    baseActionListener?.setTitle(
                            it.layout
                                    ?.screen
                                    ?.title
                            ?: getString(R.string.specialties_default_title)
                    )
                },
                onFlow = {
                    handleMvvmFlow(baseActionListener, it)
                }
        )

        // Issued after binding, so the result reaches handlers already in place; it runs on every
        // onStart, so returning to the screen fetches again.
        viewModel.getSpecialties()
    }

    override fun onStop() {
        super.onStop()
        // Ends the tracking started in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

}
