/*
 * Hosts the appointment-request Compose screen in a fragment and connects it to its view model.
 * The provider id travels in the arguments Bundle, which newInstance or the Flow wrapper sets. It
 * is read lazily and passed to the view model on each start, before binding. onStart begins screen
 * tracking and onStop ends it, so the two must stay paired. An OnComplete state closes the screen
 * through a back press, and Inputs states are left to the composable.
 */
package com.ixlato.lib.providers.ui.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.providers.R
import com.ixlato.lib.providers.ui.ProvidersAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Screen that lets a member submit an appointment request to a provider.
 */
class ProviderScheduleFragment : DhBaseFragment() {

    /**
     * Not synchronized because it is read only from onStart on the main thread. If the id is
     * absent, requireNotNull throws IllegalArgumentException on the first read.
     */
    private val providerId by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(arguments?.getString(EXTRA_PROVIDER_ID)) {
            "Need to pass in provider id!"
        }
    }

    private val viewModel: ProviderScheduleViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole UI is a ComposeView themed by CommonMdcTheme, so no XML layout is inflated.
        return ComposeView(requireContext()).also {
            it.setContent {
                CommonMdcTheme {
                    ProviderScheduleView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        with(ProvidersAnalyticScreens.ScheduleView) {
            // The screen's analytic map is converted once, so the same Bundle backs both
            // getDuetData and getFirebaseData.
            val analyticBundle = analyticDataAsMap.toBundle()
            DhTrackerSingleton.startTrackingScreen(
                requireActivity(),
                object : DhTracker.Screen<ProviderScheduleFragment>(
                    ProviderScheduleFragment::class.java
                ) {
                    // Inside the with block, analyticName resolves to the ScheduleView screen's
                    // name.
                    override val duetName: String get() = analyticName
                    override val duetData: String? get() = getStringifiedMap(analyticBundle)
                    override val firebaseData: Bundle? get() = analyticBundle
                }
            )
        }
        baseActionListener?.setTitle(getString(R.string.providers_request_appt_title))
        // Runs before bindViewModel, so the view model already holds the id when states and events
        // start being observed.
        viewModel.setProviderId(providerId)
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState,
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )
    }

    override fun onStop() {
        super.onStop()
        // Ends the tracking started in onStart, so each visible period counts as one tracked
        // screen.
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun updateState(state: ProviderScheduleViewModel.State) {
        when (state) {
            is ProviderScheduleViewModel.State.OnComplete -> {
                // If the fragment is detached, activity is null and nothing happens.
                activity?.onBackPressed()
            }
            is ProviderScheduleViewModel.State.Inputs -> {
                // no-op handle in compose
            }
        }
    }

    companion object {
        private const val EXTRA_PROVIDER_ID = "extra_provider_id"

        /**
         * This is the only place the id is put into arguments. A fragment built any other way
         * fails at providerId in onStart.
         */
        fun newInstance(providerId: String): ProviderScheduleFragment {
            return ProviderScheduleFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_PROVIDER_ID, providerId)
                }
            }
        }
    }

    /**
     * As a data class, two flows with the same provider id compare equal. Each getFragment call
     * still creates a new fragment.
     */
    data class Flow(private val providerId: String) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(providerId)
    }
}
