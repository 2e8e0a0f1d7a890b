/*
 * Shows one event's details in a Compose view, using an EventsDetailParam carried in the fragment
 * arguments. newInstance stores the param in the arguments Bundle, and the Flow wrapper builds the
 * fragment through it. The lazy params property reads it back. On every start, screen tracking
 * begins with analytics built from the params. The view model is then bound so its state sets the
 * title and its flow items are handled, and the event is requested. On stop, tracking ends.
 */
package com.ixlato.lib.events.ui.detail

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
import com.ixlato.lib.events.R
import com.ixlato.lib.events.analytics.EventsViewAnalytic
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventsDetailFragment : DhBaseFragment() {


    /**
     * This is read lazily on first use in onStart, so missing or wrong-typed arguments throw
     * IllegalArgumentException there, not when the fragment is constructed.
     */
    private val params: EventsDetailParam by lazy(LazyThreadSafetyMode.NONE) {
        val params = arguments?.let {
            // On API 33 and above the typed getParcelable is used. Older versions fall back to a
            // safe cast, which gives null on a type mismatch.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_NAME, EventsDetailParam::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(EXTRA_NAME) as? EventsDetailParam
            }
        }
        params ?: throw IllegalArgumentException("Error need to pass in the params")
    }
    internal val viewModel by viewModel<EventsDetailViewModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    EventsDetailView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val analyticEvent: EventsViewAnalytic = EventsViewAnalytic.DetailView(params)
        DhTrackerSingleton.startTrackingScreen(requireActivity(),
            object : DhTracker.Screen<EventsDetailFragment>(EventsDetailFragment::class.java) {
                override val duetName: String get() = analyticEvent.analyticName

                override val duetData: String? get() = analyticEvent.duetData

                override val firebaseData get() = analyticEvent.mapPreBundle.toBundle()
            })
        // Each state update sets the title, falling back to the default string resource when the
        // state's title is null.
        bindViewModel(alertDelegate, loadingManager, scheduler, rxLifecycleAutoDispose, viewModel, onState = {
            baseActionListener?.apply {
                setTitle(it.title ?: getString(R.string.events_default_title))
            }
        }, onFlow = {
            handleMvvmFlow(baseActionListener, it)
        })
        // This runs on every onStart, so each return to the screen requests the event again.
        viewModel.getEvent(params)
    }

    override fun onStop() {
        super.onStop()
        // This pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Being a data class, two Flow values are equal when their params are equal.
     */
    data class Flow(private val params: EventsDetailParam): FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance(params)
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        /**
         * A fragment created without this factory has no params and fails when params is first
         * read.
         */
        fun newInstance(prams: EventsDetailParam) = EventsDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_NAME, prams)
            }
        }
    }
}
