/*
 * Shows a Compose screen of providers for one specialty, backed by ProvidersSpecialtyViewModel.
 * Its parameters travel as a parcelable in the arguments bundle, which is built by newInstance or
 * Flow and read lazily on first use. Each onStart begins screen tracking, sets the title,
 * registers the filter observer, binds the view model and subscribes to filter results. Each
 * filter result reloads the providers. onStop stops the tracking and unregisters the observer, so
 * the two callbacks must stay paired.
 */
package com.ixlato.lib.providers.ui.specialty

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.providers.ui.ProvidersAnalyticScreens
import com.ixlato.lib.providers.ui.shared.ProviderFilterLifecycleObserver
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import timber.log.Timber

class ProvidersSpecialtyFragment : DhBaseFragment() {

    /**
     * Read on first use from lifecycle callbacks, so no lazy locking is used. It throws when the
     * arguments or the parcelable are absent, including when newInstance was given null.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.run {
            // API 33 and later use the typed overload; older versions fall back to the deprecated
            // call plus a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(EXTRA_PARAMS, ProviderSpecialtyParams::class.java)
            } else {
                @Suppress("Deprecation")
                getParcelable(EXTRA_PARAMS) as? ProviderSpecialtyParams
            }
        } ?: throw IllegalStateException("Provider specialty params cannot be null")
    }

    private val viewModel: ProvidersSpecialtyViewModel by viewModel()
    /**
     * Assigned in onAttach, so it already exists when onStart registers it and when the filter
     * menu item calls it.
     */
    private lateinit var observer: ProviderFilterLifecycleObserver

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(com.ixlato.lib.providers.R.menu.common_menu_filters_launch, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            com.ixlato.lib.providers.R.id.commonMenuFiltersLaunchFilter -> {
                // This item can only be reached after updateState has enabled the options menu.
                observer.launchFilterSelection()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        observer = ProviderFilterLifecycleObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ProvidersSpecialtyView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val screens = ProvidersAnalyticScreens.SpecialtyView
        val analyticName = screens.analyticName
        val analyticBundle = screens.analyticDataAsMap.toBundle()
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<ProvidersSpecialtyFragment>(ProvidersSpecialtyFragment::class.java) {
                override val duetName get() = analyticName
                override val duetData get() = analyticBundle.getStringifiedMap()
                override val firebaseData get() = analyticBundle
            }
        )

        // When the params carry no name, the default providers title is used instead.
        baseActionListener?.setTitle(params.name ?: getString(com.ixlato.lib.providers.R.string.providers_default_name))

        // Added on every start and removed in onStop, so repeated start/stop cycles never register
        // it twice.
        lifecycle.addObserver(observer)

        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::updateState,
            onFlow = { flow ->
                handleMvvmFlow(baseActionListener, flow)
            }
        )

        // A new subscription is made on each onStart and passed to addDisposable. Every emitted
        // filter result reloads the providers with the same params.
        observer.getLatestFilters()
            .composeScheduler(IObservableSchedulerRx2.subscribeIoObserveAndroidMain())
            .subscribe({ filterResult ->
                viewModel.getSpecialtyProviders(params, filterResult)
            }, { error ->
                viewModel.getSpecialtyProviders(params)
                // After an error the Rx stream terminates. Providers are loaded once without
                // filters, and later filter changes are ignored until the next onStart subscribes
                // again.
                Timber.e(error)
            })
            .addDisposable()
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
        lifecycle.removeObserver(observer)
    }

    private fun updateState(state: ProvidersSpecialtyViewModel.State) {
        // The filter menu appears only while the view model state reports showFilter.
        setHasOptionsMenu(state.showFilter)
    }

    data class Flow(
        private val params: ProviderSpecialtyParams?
    ) : FlowFragment() {
        override fun getFragment(): Fragment = ProvidersSpecialtyFragment.newInstance(params)
    }

    companion object {

        private const val EXTRA_PARAMS = "extra_params"

        /**
         * A null params value is stored as-is, and the params getter then throws when the fragment
         * first reads it.
         */
        fun newInstance(
            params: ProviderSpecialtyParams?,
        ) = ProvidersSpecialtyFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_PARAMS, params)
            }
        }
    }
}
