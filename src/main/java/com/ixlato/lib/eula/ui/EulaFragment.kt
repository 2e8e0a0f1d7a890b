/*
 * Shows an end-user licence agreement in a Compose view and reacts to the view model's states.
 * onAttach captures an optional accept listener from the host, and onCreateView builds the Compose
 * tree. onStart starts screen tracking, binds the view model and requests the agreement. A Data
 * state sets the toolbar title, and an AcceptedTerms state notifies the listener or navigates
 * back. onStop ends tracking and onDetach drops the listener.
 */
package com.ixlato.lib.eula.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.eula.analytics.EulaAnalyticScreens
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment displaying an eula.
 *
 * If is attached to Activity that implements [AcceptListener]
 * then [AcceptListener.onAcceptEula] is invoked when user accepts eula.
 *
 * In Activity that does not implement [AcceptListener], [AcceptListener.onAcceptEula]
 * is not called and back navigation is triggered instead.
 */
class EulaFragment : DhBaseFragment() {

    /**
     * The same instance is handed to EulaView, so the Compose UI and the state callbacks in
     * onStart observe one view model.
     */
    val viewModel: EulaViewModel by viewModel()

    private val dhTracker: DhTracker by inject()

    private var acceptListener: AcceptListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null when the host does not implement AcceptListener, which later
        // routes acceptance to back navigation.
        acceptListener = context as? AcceptListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    EulaView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val mainViewAnalyticScreens = EulaAnalyticScreens.MainView
        val analyticName = mainViewAnalyticScreens.analyticName
        // The bundle is built once per onStart, and all three getters below read that same bundle,
        // so both analytics payloads carry identical data.
        val bundle = mainViewAnalyticScreens.analyticDataAsMap.toBundle()

        dhTracker.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<EulaFragment>(EulaFragment::class.java) {
                override val duetName: String
                    get() = analyticName
                override val duetData: String?
                    get() = bundle.getStringifiedMap()
                override val firebaseData: Bundle?
                    get() = bundle
            }
        )
        // Binding and the getEula request both run on every onStart, so a fragment that is stopped
        // and restarted rebinds and fetches the agreement again.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = { viewState ->
                if (viewState is EulaViewModel.State.Data) {
                    val title = viewState.eulaData.title
                    // A null title leaves the current toolbar title unchanged.
                    if (title != null) baseActionListener?.setTitle(title)
                }
                if (viewState is EulaViewModel.State.AcceptedTerms) {
                    if (acceptListener != null) acceptListener?.onAcceptEula()
                    else requireActivity().onBackPressed()
                }
            },
            onFlow = { flow ->
                handleMvvmFlow(
                    baseActionListener = baseActionListener,
                    flow = flow
                )
            }
        )

        viewModel.getEula()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener keeps the fragment from holding the host activity after detach.
        acceptListener = null
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart.
        dhTracker.stopTrackingScreen()
    }

    object Flow : FlowFragment() {
        /**
         * Each call returns a new fragment instance.
         */
        override fun getFragment(): Fragment = newInstance()
    }

    /**
     * Interface to be registered in Activity.
     * Allows to invoke action on eula accepted.
     */
    interface AcceptListener {
        fun onAcceptEula()
    }

    companion object {
        fun newInstance(): EulaFragment = EulaFragment()
    }
}
