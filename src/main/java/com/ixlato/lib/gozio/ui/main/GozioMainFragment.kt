package com.ixlato.lib.gozio.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.GozioLocationService
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.analytics.GozioAnalyticScreens
import com.ixlato.lib.gozio.api.GozioRouteWrapper
import com.ixlato.lib.gozio.getLocationPermissions
import com.ixlato.lib.gozio.userHasGivenGozioPermissions
import com.ixlato.lib.gozio.userHasGivenLocationPermissions
import com.ixlato.lib.milton.common.showBluetoothAndLocationPermissionDisclosure
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.rx2.bus.Rx2Bus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

class GozioMainFragment : DhBaseFragment() {

    /**
     * Plain entry point for the navigation flow; it builds the fragment with no arguments, so
     * debugPcap stays null.
     */
    object Flow : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    /**
     * Flow variant that carries a DebugPcapData; being a data class, two flows with equal pcap
     * data compare equal.
     */
    data class DebugPcapFlow(private val debugPcap: DebugPcapData) : FlowFragment() {
        override fun getFragment(): Fragment = newPcapInstance(debugPcap)
    }

    companion object {
        private const val EXTRA_DEBUG_PCAP = "extra_debug_pcap"

        fun newInstance(): GozioMainFragment {
            return GozioMainFragment()
        }

        /**
         * The pcap is stored as a Parcelable argument so it survives fragment recreation, and it
         * is read back lazily through debugPcap.
         */
        fun newPcapInstance(pcap: DebugPcapData): GozioMainFragment {
            return GozioMainFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_DEBUG_PCAP, pcap)
                }
            }
        }
    }

    /**
     * sharedViewModel scopes the view model to the host activity, so other fragments of that
     * activity get the same GozioMainViewModel instance.
     */
    val viewModel by activityViewModel<GozioMainViewModel>()

    /**
     * Unsynchronized lazy, read from lifecycle callbacks; it yields null when there are no
     * arguments or the stored value is not a DebugPcapData.
     */
    private val debugPcap: DebugPcapData? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.run {
            // API 33 and later use the type-safe getParcelable overload; older versions fall back
            // to the deprecated untyped call with a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(EXTRA_DEBUG_PCAP, DebugPcapData::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable(EXTRA_DEBUG_PCAP) as? DebugPcapData
            }
        }
    }

    /**
     * Assigned in onCreate and handed to the Compose view, so it must not be read before onCreate
     * runs.
     */
    private lateinit var permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Compose state passed to GozioMainView as usingBluetooth; writing its value recomposes the
     * view.
     */
    private val haveUserLocationPermissionState = mutableStateOf(false)

    private var routeConfigJob: Job? = null
    private var locationServicesJob: Job? = null

    /**
     * Only called once setHasOptionsMenu(true) is set, which happens in onStart when the state has
     * filters.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.common_menu_filters_launch, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.commonMenuFiltersLaunchFilter -> {
                // Results of the filter screen come back through onActivityResult, which passes
                // them to onFiltersUpdated.
                viewModel.launchFilters()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity result launchers have to be registered before the fragment reaches STARTED,
        // which is why this happens in onCreate rather than later.
        permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            haveUserLocationPermissionState.value = requireContext().userHasGivenLocationPermissions()
        }
        haveUserLocationPermissionState.value = requireContext().userHasGivenLocationPermissions()
        // Ties GozioLocationService to the activity lifecycle, not the fragment's, so it keeps
        // observing while the activity lives.
        requireActivity().lifecycle.addObserver(GozioLocationService)

        // If location permission is missing, a disclosure is shown first; OK launches the system
        // permission request, Cancel tells the view model the disclosure was denied.
        if (!requireContext().userHasGivenLocationPermissions()) {
            showBluetoothAndLocationPermissionDisclosure(
                activity,
                onAllow = {
                    permissionRequestLauncher.launch(getLocationPermissions().toTypedArray())
                },
                onDeny = {
                    viewModel.onDisclosureDenied()
                }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole UI is Compose hosted in a ComposeView; the view model and launcher are passed
        // down so the Compose code can drive state and request permissions itself.
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    GozioMainView(
                        modifier = Modifier.fillMaxWidth(),
                        viewModel = viewModel,
                        haveUserLocationPermission = haveUserLocationPermissionState.value,
                        permissionRequestLauncher = permissionRequestLauncher,
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The state is reduced to its view type with distinctUntilChanged, so a screen view is
        // tracked once per switch between Outdoor and Indoor, not on every state emission.
        addDisposable(
            viewModel.stateObservable.map {
                it.currentViewType
            }.distinctUntilChanged().subscribe(
                {
                    when (it) {
                        GozioViewType.Outdoor -> {
                            DhTrackerSingleton.startTrackingScreen(requireActivity(), object : DhTracker.Screen<GozioMainFragment>(
                                GozioMainFragment::class.java
                            ) {
                                override val duetName get(): String =
                                    GozioAnalyticScreens.OutdoorMainView.analyticName

                                override val duetData get(): String? =
                                    (null as Bundle?).getStringifiedMap()

                                override val firebaseData get(): Bundle? =
                                    null
                            })
                        }
                        GozioViewType.Indoor -> {
                            DhTrackerSingleton.startTrackingScreen(requireActivity(), object : DhTracker.Screen<GozioMainFragment>(
                                GozioMainFragment::class.java
                            ) {
                                override val duetName get(): String =
                                    GozioAnalyticScreens.IndoorMainView.analyticName

                                override val duetData get(): String? =
                                    (null as Bundle?).getStringifiedMap()

                                override val firebaseData get(): Bundle? =
                                    null
                            })
                        }
                        // The Uninitialized state is skipped so no screen view is logged before
                        // the map knows its mode.
                        GozioViewType.Uninitialized -> {
                            /**
                             * Don't track these.
                             */
                        }
                    }

                },
                {
                    Timber.e(it, "Error getting currentViewType state value")
                }
            )
        )

        baseActionListener?.setTitle("")

        // onSuccess shows the filter menu only while state.filters is non-null, and flow events
        // are routed to handleMvvmFlow for navigation.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = { state ->
                this.setHasOptionsMenu(state.filters != null)
            },
            onFlow = {
                this.handleMvvmFlow(baseActionListener, it)
            }
        )

        /**
         * Configure the route wrapper from state updates while it is not configured yet.
         */
        routeConfigJob?.cancel()
        routeConfigJob = requireActivity().lifecycleScope.launch {
            // Once GozioRouteWrapper reports it is configured, filterNot drops every later state,
            // so configure is only called for states that arrive before that.
            viewModel.stateObservable.asFlow()
                .filterNot { GozioRouteWrapper.isConfigured() }
                .distinctUntilChanged()
                .map {
                    // configure runs inside map just for its side effect, and launchIn makes the
                    // collection actually start in the activity's lifecycle scope.
                    GozioRouteWrapper.configure(
                        mapDataVersion = 4,
                        context = requireContext(),
                    )
                }
                .launchIn(this@launch)
        }

        // Location fixes published on the Rx bus by GozioLocationService are unwrapped to their
        // gzmLocation and forwarded to the view model; errors are only logged.
        addDisposable(
            Rx2Bus.getInstance().register(GozioLocationService.GZMLocationRxBusEvent::class.java)
                .map { it.gzmLocation }
                .subscribe(
                    {
                        viewModel.onUserLocationUpdated(it)
                    },
                    { Timber.e(it) },
                )
        )

        // Requests state on every start, passing the debug pcap when this fragment was created
        // through newPcapInstance and null otherwise.
        viewModel.getGozioState(debugPcap)
    }

    override fun onResume() {
        super.onResume()

        // Location services only start once the Gozio permissions are granted; if they are granted
        // later, the next resume starts them.
        if (requireContext().userHasGivenGozioPermissions()) {
            locationServicesJob?.cancel()
            locationServicesJob = requireActivity().lifecycleScope.launch {
                // The coroutine runs in the activity's lifecycleScope, so the started services are
                // bound to the activity, not to this fragment's view.
                GozioLocationService.startLocationServices(
                    context = requireContext(),
                    coroutineScope = this@launch,
                    debugPcapData = debugPcap,
                    shouldLoopPcap = true,
                )
            }
        }
    }

    override fun onStop() {
        routeConfigJob?.cancel()
        routeConfigJob = null
        locationServicesJob?.cancel()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 2727 is handled; any other result is ignored,
        // and a missing filter extra leaves the filters unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2727) {
            data?.getParcelableExtra<CommonFilterResult>("on_result_filter")?.let {
                viewModel.onFiltersUpdated(it)
            }
        }
    }
}
