/*
 * Shows the blog main Compose screen inside a fragment and connects its view model to the action
 * bar and to the blog filter screen. The title and main id arrive as arguments; onStart binds the
 * view model, registers the filter activity result and subscribes to the shared filter relay so
 * each new selection reloads the main content. Each state update decides whether the filter menu
 * appears and which title is shown. The result launcher is lateinit and only assigned in onStart,
 * so launching filters from the menu relies on onStart having run first.
 */
package com.ixlato.lib.blog.ui.main

import android.content.Intent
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
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.blog.R
import com.ixlato.lib.blog.analytics.BlogMainViewAnalytic
import com.ixlato.lib.blog.ui.filter.BlogFilterActivity
import com.ixlato.lib.blog.ui.filter.BlogFilterSharedViewModel
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * This is the fragment containing the [BlogMainView].  In screens with filtering, the filters will
 * be displayed through the action bar menu.
 */
class BlogMainFragment : DhBaseFragment() {
    companion object {
        const val EXTRA_MAIN_ID = "extra_main_id"

        // Registry key for the filter activity result
        private const val CALL_KEY = "filter_call_key"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * Either value may be null; the null is stored under its key and read back as null, which
         * lets the title fall back to the default blog name.
         */
        fun newInstance(title: String?, mainId: String?): BlogMainFragment {
            return BlogMainFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_MAIN_ID, mainId)
                }
            }
        }
    }

    /**
     * Lazy without synchronization, since arguments are read only from fragment callbacks on the
     * main thread.
     */
    private val title: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_TITLE)
    }
    private val mainId: String? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(EXTRA_MAIN_ID)
    }

    private val viewModel: BlogMainViewModel by viewModel()

    /**
     * Koin's activityViewModel takes the instance from the host activity, so this view model is
     * shared with whatever else in that activity uses it.
     */
    private val sharedViewModel: BlogFilterSharedViewModel by activityViewModel()

    private lateinit var getIntentResult: ActivityResultLauncher<Intent>

    private var selectedFilters: Set<FilterParamValue>? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.common_menu_filters_launch, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The filter activity's result comes back through the registry callback set up in
            // onStart, not through this method.
            item.itemId == R.id.commonMenuFiltersLaunchFilter -> {
                getIntentResult.launch(
                    BlogFilterActivity.Flow().getLaunchIntent(requireContext())
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    BlogMainView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            BlogMainViewAnalytic
        )
        // Sets a title before any state arrives; updateState may replace it later with the title
        // from the screen style.
        baseActionListener?.setTitle(title ?: getString(R.string.blog_default_name))

        this.bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = { state -> updateState(state) },
            onFlow = { flow -> this.handleMvvmFlow(baseActionListener, flow) }
        )

        // Tied to viewLifecycleOwner, so the registry drops this callback when the fragment's view
        // is destroyed.
        getIntentResult = requireActivity().activityResultRegistry.register(
            CALL_KEY,
            viewLifecycleOwner,
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            sharedViewModel.handleActivityResult(activityResult)
        }

        // A new filter selection reloads the main content on the main thread. An error reloads it
        // without filters and logs the error, and under Rx rules that error also ends the
        // subscription.
        addToDisposables(
            sharedViewModel
                .newFilterSelectionRelay
                .composeScheduler(IObservableSchedulerRx2.subscribeIoObserveAndroidMain())
                .subscribe({ result ->
                    viewModel.getMain(result, mainId)
                }, { e ->
                    viewModel.getMain(id = mainId)
                    Timber.e(e)
                })
        )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart, so tracking covers only the time the screen
        // is started.
        DhTrackerSingleton.stopTrackingScreen()
    }

    private fun updateState(state: BlogMainViewModel.State) {
        // The filter menu shows only when the screen style sets showFilter; a null screen hides
        // it.
        this.setHasOptionsMenu(state.style.screen?.showFilter ?: false)

        // The title comes first from the style, then from the argument, then from the default
        // string.
        baseActionListener?.setTitle(
            state.style.screen?.title ?: title ?: getString(R.string.blog_default_name)
        )

        selectedFilters = state.filters
    }

    /**
     * id defaults to null, so the fragment can be built from a title alone.
     */
    data class Flow(
        private val title: String?,
        private val id: String? = null
    ) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(title, id)
    }
}
