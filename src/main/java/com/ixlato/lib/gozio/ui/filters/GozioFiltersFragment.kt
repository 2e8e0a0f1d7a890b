/*
 * Hosts a Compose filter screen backed by a shared GozioFiltersViewModel, and copies that model's
 * state into the toolbar title and an optional clear action. The filter params arrive through the
 * fragment arguments set in newInstance and are read lazily. onStart starts screen tracking, binds
 * the view model and requests the filters; onStop stops the tracking. Each state update adds,
 * updates or removes the clear item, and a click on that item's view goes back to the view model.
 * onStateUpdated reads the menu field, so onCreateOptionsMenu must have run before the first state
 * arrives.
 *
 * Renders the filter screen by collecting the view model's state stream as Compose state and
 * drawing its filter style full-screen with the current selections and apply-button flag. User
 * edits and apply taps go back to the view model, which emits a new state and so triggers
 * recomposition.
 */
package com.ixlato.lib.gozio.ui.filters

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.analytics.GozioAnalyticScreens
import com.ixlato.lib.milton.common.filter.toCompose
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.common.theme.setCommonStyle
import com.ixlato.lib.milton.common.theme.setCommonText
import com.ixlato.lib.milton.common.theme.toTextView
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.bindViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class GozioFiltersFragment : DhBaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(params: GozioFilterParams): GozioFiltersFragment {
            val fragment = GozioFiltersFragment()
            val bundle = Bundle()
            // This key must match the one the params delegate reads back.
            bundle.putParcelable("extra_filter_params", params)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The menu item and its action view share this id, so onClick, findItem and removeItem all
         * reach the same entry.
         */
        private const val MENU_ID_CLEAR = 3412
    }

    /**
     * Resolved on first access in onStart; LazyThreadSafetyMode.NONE does no locking, so it is
     * only read from the main thread.
     */
    private val params: GozioFilterParams by lazy(LazyThreadSafetyMode.NONE) {
        val arguments = arguments
        val params = if (arguments == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("extra_filter_params", GozioFilterParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>("extra_filter_params") as? GozioFilterParams
        }
        // Missing arguments and a wrong parcelable type both end here, so the fragment throws on
        // its first start.
        params ?: throw IllegalArgumentException("Error need to pass in the GozioFilterParams")
    }

    /**
     * Scoped to the host activity, so the state outlives this fragment and is shared with sibling
     * fragments.
     */
    private val viewModel by activityViewModel<GozioFiltersViewModel>()

    private lateinit var menu: Menu

    /*
     * Life cycle methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the lateinit menu stays unset.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    GozioFiltersView(viewModel = viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val analyticName = GozioAnalyticScreens.FilterView.analyticName
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<GozioFiltersFragment>(GozioFiltersFragment::class.java) {
                // Never assigned, so the screen is tracked by name only and getFirebaseData
                // returns null.
                val analyticBundle: Bundle? = null
                override val duetName get() = analyticName
                override val duetData get() = analyticBundle.getStringifiedMap()
                override val firebaseData get() = analyticBundle
            }
        )
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = viewModel,
            onState = ::onStateUpdated,
            onFlow = { handleMvvmFlow(baseActionListener, it) }
        )
        // Runs on every start, so returning to the screen requests the filters again.
        viewModel.getFilters(params)
    }

    /*
     * Observer functions
     */

    private fun onStateUpdated(state: GozioFiltersViewModel.State) {
        baseActionListener?.setTitle(state.filterStyle.title)
        val clearFilter = state.filterStyle.clearFilter
        // No clearFilter in the style means no clear action at all. Otherwise, showClearButton
        // true with an empty menu adds the item, true with an existing item only refreshes its
        // text, and false removes it.
        if (clearFilter == null) {
            menu.removeItem(MENU_ID_CLEAR)
        } else {
            if (state.showClearButton && menu.size() == 0) addMenuItem(menu, clearFilter)
            else if (state.showClearButton) updateMenuItem(menu, clearFilter)
            else menu.removeItem(MENU_ID_CLEAR)
        }
    }

    private fun addMenuItem(menu: Menu, commonText: CommonText) {
        // The action view is a padded TextView with a borderless ripple. It needs its own click
        // listener because a custom action view takes the click instead of onOptionsItemSelected.
        val menuItem = commonText.toTextView(requireContext()).apply {
            val hPadding = this@GozioFiltersFragment.resources.getDimensionPixelOffset(R.dimen.dh_padding_large)
            setPadding(hPadding, 0, hPadding, 0)
            background = DhUtils.getDrawableFromAttrs(
                requireContext(),
                R.attr.selectableItemBackgroundBorderless
            )
            id = MENU_ID_CLEAR
            setOnClickListener(this@GozioFiltersFragment)
        }

        // The string title labels the item when no action view is drawn, and SHOW_AS_ACTION_ALWAYS
        // keeps the item in the toolbar.
        menu.add(0, MENU_ID_CLEAR, 1, R.string.common_menu_filters_clear)
            .setActionView(menuItem)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // Apply the style shortly after the view has been added to the menu.
        commonText.style?.let { commonStyle ->
            menuItem.postDelayed({ menuItem.setCommonStyle(commonStyle) }, 50L)
        }
    }

    private fun updateMenuItem(menu: Menu, commonText: CommonText) {
        val menuItem = menu.findItem(MENU_ID_CLEAR)
        // The cast holds because this item was created by addMenuItem with a TextView action view.
        val menuTextView = menuItem.actionView as TextView
        menuTextView.setCommonText(commonText)
    }

    /*
     * OnClickListener function
     */

    override fun onClick(v: View) {
        if (v.id == MENU_ID_CLEAR) {
            viewModel.onClearFiltersClicked()
        }
    }

    /*
     * Clean up functions
     */

    override fun onStop() {
        super.onStop()
        // Pairs with startTrackingScreen in onStart.
        DhTrackerSingleton.stopTrackingScreen()
    }
}

@Composable
fun GozioFiltersView(viewModel: GozioFiltersViewModel) {
    val state: GozioFiltersViewModel.State? by viewModel.stateObservable.subscribeAsState(null)
    //This also might be immediately null but it's not important
    state?.let { value ->
        value.filterStyle.toCompose(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background),
            selectedFilters = value.selected,
            enableApplyButton = value.enabledApplyButton,
            onFilterUpdated = { viewModel.onFilterUpdated(it) },
            onApplyButtonClicked = { viewModel.onApplyButtonClicked() },
        )
    }
}
