/*
 * Shows a location category screen as a Compose view, reading its parameters from the fragment
 * arguments and tracking the screen for analytics between onStart and onStop. Before it loads
 * data, onStart may ask for fine location permission, guarded by the shared permissionRequested
 * flag on LocationsMainFragment. Every path out of onStart ends in onStartFun: it is called
 * directly, from either disclosure callback, or from the permission result, granted or not.
 * onStartFun binds the view model and requests the category, and updateState then sets the host
 * title from each state.
 */
package com.ixlato.lib.locations.ui.category

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.locations.R
import com.ixlato.lib.locations.ui.LocationsAnalyticScreens
import com.ixlato.lib.locations.ui.main.LocationsMainFragment
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.milton.common.hasLocationPermission
import com.ixlato.lib.milton.common.showLocationPermissionDisclosure
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocationsCategoryFragment : DhBaseFragment() {
    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        fun newInstance(params: LocationCategoryParams) = LocationsCategoryFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_PARAMS, params)
            }
        }
    }

    /**
     * Read on first access; if the arguments, the key or the right type are missing,
     * requireNotNull throws. From Tiramisu on the typed getParcelable is used, and older versions
     * use the untyped call with a safe cast, so a value of another type becomes null and also
     * throws.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        val extras = arguments
        requireNotNull(
            if (extras != null) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                        extras.getParcelable(
                            EXTRA_PARAMS,
                            LocationCategoryParams::class.java
                        )
                    }
                    else -> extras.getParcelable<Parcelable>(EXTRA_PARAMS) as? LocationCategoryParams
                }
            } else null
        ) {
            "Need to pass in the params"
        }
    }

    private val viewModel by viewModel<LocationsCategoryViewModel>()
    private lateinit var permissionRequestLauncher: ActivityResultLauncher<String>
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    LocationsCategoryView(viewModel)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because the launcher must exist before onStart can launch it; the
        // result value is ignored, so the category loads whether permission was granted or denied.
        permissionRequestLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                onStartFun()
            }
    }

    override fun onStart() {
        super.onStart()
        val screen = LocationsAnalyticScreens.CategoryView
        val analyticName = screen.analyticName
        // Built once per start and shared by the duetData and firebaseData getters, so both report
        // the same data.
        val analyticBundle = screen.analyticDataAsMap.toBundle()
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<LocationsCategoryFragment>(LocationsCategoryFragment::class.java) {
                override val duetName: String
                    get() = analyticName
                override val duetData: String?
                    get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle?
                    get() = analyticBundle
            }
        )
        // The flag is shared with the main screen, so once any of these screens has asked, this
        // one skips the check and loads straight away.
        if (LocationsMainFragment.permissionRequested) {
            onStartFun()
        } else {
            if (!hasLocationPermission(activity)) {
                LocationsMainFragment.permissionRequested = true
                showLocationPermissionDisclosure(
                    activity,
                    {
                        permissionRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                ) {
                    onStartFun()
                }
            } else {
                onStartFun()
            }
        }
    }

    private fun onStartFun() {
        // Runs on each start, so the binding and getCategory repeat every time the fragment is
        // started again.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState
        ) {
            handleMvvmFlow(baseActionListener, it)
        }
        viewModel.getCategory(params)
    }

    override fun onStop() {
        super.onStop()
        // Ends the screen tracking begun in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun updateState(state: LocationsCategoryViewModel.State) {
        // The title goes to the host only while this fragment is visible; it falls back from the
        // style's screen title to params.name to the default string, so with both null it shows
        // locations_default_name.
        if (isVisible) {
            baseActionListener?.setTitle(
                state.style.screen?.title ?: (params.name ?: getString(R.string.locations_default_name))
            )
        }
    }

    data class Flow(
        private val params: LocationCategoryParams
    ) : FlowFragment() {
        /**
         * A new fragment is built from the same params each time this property is read.
         */
        override fun getFragment(): Fragment =
            newInstance(params)
    }
}
