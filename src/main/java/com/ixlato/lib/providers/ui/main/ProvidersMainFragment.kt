/*
 * Hosts a Compose provider list screen whose view model loads data according to filter results.
 * onAttach creates the filter lifecycle observer. onCreate registers the permission launcher.
 * onStart begins screen tracking, may show the location disclosure once, and then reaches
 * onStartFun. onStartFun attaches the observer, binds the view model and reloads data on every
 * filter emission. onStop undoes the tracking and detaches the observer, and view state drives the
 * filter menu and the toolbar title.
 */
package com.ixlato.lib.providers.ui.main

import android.Manifest
import android.content.Context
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
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.hasLocationPermission
import com.ixlato.lib.milton.common.showLocationPermissionDisclosure
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.providers.R
import com.ixlato.lib.providers.ui.ProvidersAnalyticScreens
import com.ixlato.lib.providers.ui.shared.ProviderFilterLifecycleObserver
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class ProvidersMainFragment : DhBaseFragment() {

  /**
   * Lets navigation build this fragment from optional params through newInstance.
   */
  data class Flow(private val params: ProvidersMainParams?) : FlowFragment() {

    override fun getFragment(): Fragment {
      return newInstance(params)
    }
  }

  /**
   * Read once, on first access; null when there are no arguments or no params in them. API 33 and
   * above use the typed getParcelable overload, while older versions cast safely, so a value of
   * another type also gives null.
   */
  private val params: ProvidersMainParams? by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.let {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        it.getParcelable(EXTRA_PARAMS, ProvidersMainParams::class.java)
      } else {
        @Suppress("DEPRECATION")
        it.getParcelable(EXTRA_PARAMS) as? ProvidersMainParams
      }
    }
  }

  /**
   * Set in onAttach, before the menu handler or onStartFun can touch it.
   */
  private lateinit var observer: ProviderFilterLifecycleObserver

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // This only runs after updateState has called setHasOptionsMenu(true).
    inflater.inflate(R.menu.common_menu_filters_launch, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.commonMenuFiltersLaunchFilter -> {
        // Returning true marks the filter item as handled, so super is skipped.
        observer.launchFilterSelection()
        true
      }

      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  /*
  ======================================================================
  Lifecycle
  ======================================================================
   */

  override fun onAttach(context: Context) {
    super.onAttach(context)
    observer = ProviderFilterLifecycleObserver(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return ComposeView(requireContext()).apply {
      setContent {
        CommonMdcTheme {
          ProvidersMainView(viewModel = viewModel)
        }
      }
    }
  }

  /**
   * Resolved lazily through Koin, the first time the Compose content or onStartFun reads it.
   */
  private val viewModel by viewModel<ProvidersMainViewModel>()

  private lateinit var permissionRequestLauncher: ActivityResultLauncher<String>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registration has to happen before the fragment starts. Whatever the grant result, loading
    // continues through onStartFun, so the screen works with or without location.
    permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
      onStartFun()
    }
  }

  /* onStartFun() is called from onStart() and after the permission request returns a result.

    permissionRequested makes sure the location permission disclosure is only shown once.
  */

  private var permissionRequested = false

  override fun onStart() {
    super.onStart()
    ProvidersAnalyticScreens.MainView.run {
      val name = analyticName
      // The analytic map becomes one Bundle, used directly for Firebase data and in stringified
      // form for Duet data.
      val bundle = analyticDataAsMap.toBundle()
      DhTrackerSingleton.startTrackingScreen(
        activity = requireActivity(),
        screen = object : DhTracker.Screen<ProvidersMainFragment>(
          screenClass = ProvidersMainFragment::class.java
        ) {
          override val duetName get() = name

          override val duetData get() = bundle.getStringifiedMap()

          override val firebaseData get() = bundle
        }
      )
    }
    // The flag is set before the disclosure appears, so any later start skips straight to loading.
    // If the user confirms the disclosure, the system request runs and its callback continues
    // loading; if they decline, loading continues at once.
    if (permissionRequested) {
      onStartFun()
    } else {
      if (!hasLocationPermission(activity)) {
        permissionRequested = true
        showLocationPermissionDisclosure(
          activity = activity,
          onAllow = {
            permissionRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
          },
          onDeny = {
            onStartFun()
          }
        )
      } else {
        onStartFun()
      }
    }
  }

  private fun onStartFun() {
    // Added on every start and removed in onStop, so the observer is attached only while the
    // fragment is started.
    lifecycle.addObserver(observer)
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
    // Each filter result reloads the main data on the main thread, after subscribing on IO. On
    // error, it loads with params alone and logs the throwable.
    observer.getLatestFilters()
      .composeScheduler(IObservableSchedulerRx2.subscribeIoObserveAndroidMain())
      .subscribe(
        { filterResult ->
          viewModel.getMain(
            params = params,
            initialFilter = filterResult
          )
        },
        {
          viewModel.getMain(params = params)
          Timber.e(it)
        }).addDisposable()
  }

  override fun onStop() {
    super.onStop()
    DhTrackerSingleton.stopTrackingScreen()
    // Pairs with addObserver in onStartFun.
    lifecycle.removeObserver(observer)
  }

  /*
  ======================================================================
  ViewState
  ======================================================================
   */

  private fun updateState(state: ProvidersMainViewModel.State) {
    // The filter menu shows only when the state allows it. A null title falls back to the default
    // providers name.
    setHasOptionsMenu(state.showFilter)
    baseActionListener?.setTitle(state.title ?: getString(R.string.providers_default_name))
  }

  /*
  ======================================================================
  Params
  ======================================================================
   */

  companion object {

    private const val EXTRA_PARAMS = "extra_params"

    /**
     * Params are stored even when null; reading them back then gives null params.
     */
    fun newInstance(params: ProvidersMainParams?) = ProvidersMainFragment().apply {
      arguments = Bundle().apply { putParcelable(EXTRA_PARAMS, params) }
    }
  }
}
