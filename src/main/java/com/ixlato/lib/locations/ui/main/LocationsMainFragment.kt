/*
 * Shows the locations main screen as Compose content and connects it to a view model, with a
 * one-time location permission step in front of it. Each start begins screen tracking. It then
 * either binds the view model and loads main data at once, or first shows a disclosure and
 * permission request, and every path ends in onStartFun. The companion flag permissionRequested is
 * shared by all instances, so once it is set, later starts skip the disclosure.
 */
package com.ixlato.lib.locations.ui.main

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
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
import com.ixlato.lib.milton.common.hasLocationPermission
import com.ixlato.lib.milton.common.showLocationPermissionDisclosure
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocationsMainFragment : DhBaseFragment() {

  companion object {
    private const val EXTRA_NAME = "extra_name"
    /**
     * Set before the disclosure is shown, so any start after that goes straight to onStartFun,
     * whatever the user chose.
     */
    var permissionRequested = false
    fun newInstance(name: String? = null) = LocationsMainFragment().apply {
      arguments = Bundle().apply {
        putString(EXTRA_NAME, name)
      }
    }
  }

  private val name: String? by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getString(EXTRA_NAME)
  }
  internal val viewModel: LocationsMainViewModel by viewModel()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) = ComposeView(requireContext()).apply {
    setContent {
      CommonMdcTheme {
        LocationsMainView(viewModel)
      }
    }
  }

  private lateinit var permissionRequestLauncher: ActivityResultLauncher<String>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registering here, before the fragment starts, is required for the launcher to be usable from
    // onStart. The callback ignores the grant result, so the screen loads whether permission was
    // granted or denied.
    permissionRequestLauncher =
      registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onStartFun()
      }
  }

  override fun onStart() {
    super.onStart()
    val screen: LocationsAnalyticScreens = LocationsAnalyticScreens.MainView
    val analyticName = screen.analyticName
    val analyticBundle = screen.analyticDataAsMap.toBundle()
    val context = requireActivity()
    DhTrackerSingleton.startTrackingScreen(
      context,
      object : DhTracker.Screen<LocationsMainFragment>(LocationsMainFragment::class.java) {
        override val duetName: String
          get() = analyticName
        override val duetData: String?
          get() = analyticBundle.getStringifiedMap()
        override val firebaseData: Bundle?
          get() = analyticBundle
      }
    )
    // When the disclosure is shown, binding waits until it is dismissed or the permission result
    // comes back.
    if (permissionRequested) onStartFun()
    else {
      if (hasLocationPermission(activity)) onStartFun()
      else {
        permissionRequested = true
        showLocationPermissionDisclosure(
          activity,
          onAllow = {
            permissionRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
          },
          onDeny = {
            onStartFun()
          }
        )
      }
    }
  }

  /**
   * Binds the view model with the base fragment's alert, loading, scheduler and auto-dispose
   * helpers, then requests the main data. State changes go to updateState and navigation flows to
   * the base action listener.
   */
  private fun onStartFun() {
    bindViewModel(
      alertDelegate = alertDelegate,
      loadingManager = loadingManager,
      scheduler = scheduler,
      rxLifecycleAutoDispose = rxLifecycleAutoDispose,
      viewModel = viewModel,
      onState = ::updateState,
      onFlow = { flow ->
        handleMvvmFlow(baseActionListener, flow)
      }
    )
    viewModel.getMain()
  }

  override fun onStop() {
    super.onStop()
    // Pairs with startTrackingScreen in onStart, so tracking covers only the started period.
    DhTrackerSingleton.stopTrackingScreen()
  }

  /**
   * Builds the fragment through newInstance, so the name argument reaches the new instance's
   * arguments.
   */
  data class Flow(val name: String? = null) : FlowFragment() {
    override fun getFragment(): Fragment =
      newInstance(name)
  }

  /**
   * If style.screen is null and name is "Clinics", the title is "Clinics". If both are null, the
   * default string resource is used.
   */
  internal fun updateState(state: LocationsMainViewModel.State) {
    baseActionListener?.setTitle(
      state.style.screen?.title
        ?: name
        ?: getString(R.string.locations_default_name))
  }

}
