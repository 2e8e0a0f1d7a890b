/*
 * Hosts a full-screen Compose wayfinding screen, rebuilds its GozioWayfindingParams from fragment
 * arguments, and connects the view model to location updates and spoken directions. onCreate hides
 * the toolbar and bottom navigation and registers the permission launcher. onStart creates the
 * speech engine, binds the view model, requests setup, configures the route wrapper and subscribes
 * to location and speech streams. onResume starts location services once permissions exist, and
 * onDestroy restores the hidden navigation chrome.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.GozioLocationService
import com.ixlato.lib.gozio.getGozioPermissions
import com.ixlato.lib.gozio.userHasGivenGozioPermissions
import com.ixlato.lib.gozio.api.GozioRouteWrapper
import com.ixlato.lib.gozio.ui.GozioActivity
import com.ixlato.lib.gozio.ui.wayfinding.compose.GozioWayfindingView
import com.ixlato.lib.milton.common.showLocationPermissionDisclosure
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.rx2.bus.Rx2Bus
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class GozioWayfindingFragment : DhBaseFragment() {

    /**
     * The callback ignores the result. Location services start in onResume only when the
     * permissions are present by then.
     */
    private lateinit var permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Recreated on every onStart. The language is set to the default locale only when engine
     * initialisation reports SUCCESS.
     */
    private lateinit var textToSpeech: TextToSpeech
    private var configureJob: Job? = null
    private var locationServicesJob: Job? = null

    /**
     * The debug pcap's own wayfindingParams take precedence over EXTRA_PARAMS. If arguments exist
     * but hold no pcap, the first block yields null and the elvis falls through to EXTRA_PARAMS.
     * With neither present, first access throws. The lazy is unsynchronised, so it must only be
     * read from the main thread.
     */
    private val params: GozioWayfindingParams by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            // API 33 and later use the typed getParcelable. Older versions use the untyped call
            // with a safe cast, so a value of the wrong type becomes null instead of throwing.
            val debugPcapData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_LAUNCH_DEBUG_PCAP, DebugPcapData::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_LAUNCH_DEBUG_PCAP) as? DebugPcapData
            }
            debugPcapData?.wayfindingParams
        } ?: arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_PARAMS, GozioWayfindingParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_PARAMS) as? GozioWayfindingParams
            }
        } ?: throw IllegalStateException("Params are required for the Gozio Wayfinding Fragment")
    }
    /**
     * Null for fragments built by newInstance. It is handed to startLocationServices in onResume.
     */
    private val debugPcap: DebugPcapData? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_LAUNCH_DEBUG_PCAP, DebugPcapData::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_LAUNCH_DEBUG_PCAP) as? DebugPcapData
            }
        }
    }

    /**
     * Resolved through Koin and shared with the Compose view built in onCreateView.
     */
    internal val viewModel: GozioWayfindingViewModel by viewModel()

    //region Fragment Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hidden here and shown again in onDestroy, so both sides must change together.
        baseActionListener?.run {
            showToolbar(false)
            showBottomNavigation(false)
        }
        permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
        // Let GozioLocationService follow the activity lifecycle
        requireActivity().lifecycle.addObserver(GozioLocationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view has no XML layout. All UI comes from GozioWayfindingView inside the common
        // theme.
        return ComposeView(requireContext()).apply {
            permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
            setContent {
                CommonMdcTheme {
                    GozioWayfindingView(
                        modifier = Modifier.fillMaxSize(),
                        viewModel = viewModel
                    )
                }
            }
        }
    }

    override fun onStart() {
        // Besides the setup below, onStart subscribes to location bus events and forwards only
        // those whose validIPS is true. It also speaks each new non-empty textToSpeech state value
        // with QUEUE_FLUSH, which cuts off any phrase still playing. Both subscriptions go through
        // addDisposable.
        super.onStart()
        // Setup TextToSpeech
        textToSpeech = TextToSpeech(context) {
            if (it == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.getDefault())
            }
        }

        // Close flows end the screen through a back press, and every other flow goes to the shared
        // MVVM handler. Retry is a no-op.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onError = { },
            onState = { },
            onFlow = { flow ->
                if (flow is GozioActivity.WayfindingCloseFlow) {
                    requireActivity().onBackPressed()
                } else {
                    handleMvvmFlow(baseActionListener, flow)
                }
            }
        )
        // Runs on every onStart, so returning from the background requests setup again with the
        // same params.
        viewModel.getWayfindingSetup(params)
        // Collection runs in the fragment's lifecycleScope and is cancelled in onStop. filterNot drops
        // state emissions once the wrapper reports it is configured, so configure runs only until
        // isConfigured returns true. distinctUntilChanged skips repeated equal states.
        configureJob = lifecycleScope.launch {
            viewModel.stateObservable
                .asFlow()
                .filterNot { GozioRouteWrapper.isConfigured() }
                .distinctUntilChanged()
                .onEach { GozioRouteWrapper.configure(4, requireContext()) }
                .launchIn(this)
        }

        // Ask for location permissions if not given yet
        if (!requireContext().userHasGivenGozioPermissions()) {
            // The disclosure comes before the system dialog, and the system request fires only
            // from its positive action. The dismiss callback does nothing.
            showLocationPermissionDisclosure(activity, { permissionRequestLauncher.launch(getGozioPermissions().toTypedArray()) }) { }
        }

        // Listen for locations and post back to view model
        addDisposable(
            Rx2Bus.getInstance().register(GozioLocationService.GZMLocationRxBusEvent::class.java)
                .map { it.gzmLocation }
                .filter { it.validIPS }
                .subscribe(
                    { viewModel.onUserLocationUpdated(it) },
                    { Timber.e(it) }
                )
        )

        // Pipe view model text to speech to the text to speech engine
        addDisposable(
            viewModel.stateObservable
                .map { DhOptional(it.textToSpeech) }
                .filter { !it.item.isNullOrEmpty() }
                .distinctUntilChanged()
                .subscribe(
                    { textToSpeech.speak(it.item, TextToSpeech.QUEUE_FLUSH, null, null) },
                    { Timber.e(it, "Error getting text to speech value") }
                )
        )
    }

    override fun onStop() {
        configureJob?.cancel()
        locationServicesJob?.cancel()
        textToSpeech.stop()
        textToSpeech.shutdown()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Start GozioLocationService if permissions already given
        if (requireContext().userHasGivenGozioPermissions()) {
            // Runs on every resume, so permissions granted through the system dialog take effect
            // when the fragment next resumes.
            locationServicesJob?.cancel()
            locationServicesJob = requireActivity().lifecycleScope.launch {
                GozioLocationService.startLocationServices(requireContext(), this, debugPcap, shouldLoopPcap = false)
            }
        }
    }

    /**
     * Restores the toolbar and bottom navigation hidden in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        baseActionListener?.run {
            showToolbar(true)
            showBottomNavigation(true)
        }
    }

    //endregion

    companion object {
        /**
         * Argument keys read back by the lazy params and debugPcap properties.
         */
        private const val EXTRA_PARAMS = "extra_wayfinding_frag_params"
        private const val EXTRA_LAUNCH_DEBUG_PCAP = "extra_launch_debug_pcap"
        /**
         * Stores only EXTRA_PARAMS, so debugPcap stays null and params comes from this bundle
         * entry.
         */
        fun newInstance(params: GozioWayfindingParams): GozioWayfindingFragment {
            return GozioWayfindingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_PARAMS, params)
                }
            }
        }

        /**
         * Stores both entries. params still prefers debugPcap.wayfindingParams, so the separately
         * passed wayfindingParams is read only if the pcap carries none.
         */
        fun newDebugPcapInstance(debugPcap: DebugPcapData, wayfindingParams: GozioWayfindingParams): GozioWayfindingFragment {
            return GozioWayfindingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_PARAMS, wayfindingParams)
                    putParcelable(EXTRA_LAUNCH_DEBUG_PCAP, debugPcap)
                }
            }
        }

        /**
         * Tag string for identifying this fragment.
         */
        internal val TAG: String = "GozioWayfindingFragmentTag"
    }

    /**
     * Navigation descriptor that builds a standard instance from the given params.
     */
    data class Flow(private val params: GozioWayfindingParams) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(params = params)
    }

    /**
     * wayfindingParams defaults to the pcap's embedded params, which matches the value params
     * would choose anyway.
     */
    data class DebugPcapFlow(
        private val debugPcap: DebugPcapData,
        private val wayfindingParams: GozioWayfindingParams = debugPcap.wayfindingParams
    ) : FlowFragment() {
        override fun getFragment(): Fragment = newDebugPcapInstance(debugPcap = debugPcap, wayfindingParams = wayfindingParams)
    }
}
