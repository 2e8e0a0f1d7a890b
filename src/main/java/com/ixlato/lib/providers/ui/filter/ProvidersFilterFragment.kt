/*
 * Shows a Compose filter screen driven by ProvidersFilterViewModel and keeps the toolbar in step
 * with the view model's state. onCreate turns on the options menu so onCreateOptionsMenu can store
 * the Menu, which onStateUpdated later edits to add, update or remove a clear action. onStart
 * starts screen tracking, binds the view model with onStateUpdated as its state callback, then
 * reads ProvidersFilterParams from the arguments and requests the filters. onStop stops the
 * tracking. Tapping the clear action's view sends the click to the view model.
 */
package com.ixlato.lib.providers.ui.filter

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.setCommonStyle
import com.ixlato.lib.milton.common.theme.setCommonText
import com.ixlato.lib.milton.common.theme.toTextView
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.toBundle
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.providers.R
import com.ixlato.lib.providers.ui.ProvidersAnalyticScreens
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProvidersFilterFragment : DhBaseFragment(), View.OnClickListener {
    companion object {
        const val TAG = "ProviderFilterFragment"

        /**
         * Puts the params under EXTRA_PARAMS. onStart reads them back from that key and throws if
         * they are absent, so the fragment needs these arguments before it starts.
         */
        fun newInstance(params: ProvidersFilterParams) = ProvidersFilterFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_PARAMS, params)
            }
        }

        private const val EXTRA_PARAMS = "extra_filter_params"
        private const val MENU_ID_CLEAR = 3412
    }

    /**
     * Assigned in onCreateOptionsMenu. onStateUpdated reads it to add, update or remove the clear
     * item.
     */
    private lateinit var menu: Menu
    private val viewModel by viewModel<ProvidersFilterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and menu is never assigned.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    ProvidersFilterView(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The same bundle feeds both the stringified Duet data and the Firebase data, so both
        // trackers get identical screen values.
        val analytic: ProvidersAnalyticScreens = ProvidersAnalyticScreens.FilterView
        val analyticName = analytic.analyticName
        val analyticBundle = analytic.analyticDataAsMap.toBundle()
        DhTrackerSingleton.startTrackingScreen(
            requireActivity(),
            object : DhTracker.Screen<ProvidersFilterFragment>(ProvidersFilterFragment::class.java) {
                override val duetName: String get() = analyticName
                override val duetData: String? get() = analyticBundle.getStringifiedMap()
                override val firebaseData: Bundle? get() = analyticBundle
            }
        )

        baseActionListener?.setTitle(getString(R.string.common_menu_filters_launch))

        // Each state the view model emits is routed to onStateUpdated, while flow events go to
        // handleMvvmFlow with the action listener.
        bindViewModel(
            alertDelegate,
            loadingManager,
            scheduler,
            rxLifecycleAutoDispose,
            viewModel,
            onState = ::onStateUpdated
        ) { flow ->
            handleMvvmFlow(baseActionListener, flow)
        }

        // From API 33 the typed getParcelable is used. Older versions use the deprecated call with
        // a safe cast, so a missing key or a value of the wrong type gives null.
        val params = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_PARAMS, ProvidersFilterParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_PARAMS) as? ProvidersFilterParams
            }
        }

        // This runs on every onStart, so the filters are requested again each time the fragment
        // becomes visible.
        viewModel.getFilters(params ?: throw IllegalArgumentException("Need to pass in ProvidersFilterParams!"))
    }

    override fun onStop() {
        super.onStop()

        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * Chooses what to do with the clear item. A null clearFilter removes it. If showClearButton is
     * true and the menu is empty, the item is added. If showClearButton is true and the menu has
     * items, the existing view's text is updated. Otherwise the item is removed. For example,
     * states with showClearButton true, true, false, true give add, update, remove, add.
     */
    fun onStateUpdated(state: ProvidersFilterViewModel.State) {
        baseActionListener?.setTitle(state.filterStyle.title)

        val clearCommon = state.filterStyle.clearFilter
        if (clearCommon == null) {
            menu.removeItem(MENU_ID_CLEAR)
        } else if (state.showClearButton && menu.size() == 0) {
            addMenuItem(menu, clearCommon)
        } else if (state.showClearButton) {
            updateMenuItem(menu, clearCommon)
        } else {
            menu.removeItem(MENU_ID_CLEAR)
        }

    }

    private fun addMenuItem(menu: Menu, clearCommon: CommonText) {
        // The action view's id is set to MENU_ID_CLEAR so that onClick can recognise it. The item
        // is placed at order 1 and always shown as an action.
        val clearView = clearCommon.toTextView(requireContext())
        val padding = resources.getDimensionPixelOffset(R.dimen.dh_padding_large)
        clearView.setPadding(padding, 0, padding, 0)
        clearView.background = DhUtils.getDrawableFromAttrs(requireContext(), R.attr.selectableItemBackgroundBorderless)
        clearView.id = MENU_ID_CLEAR
        clearView.setOnClickListener(this)
        menu.add(Menu.NONE, MENU_ID_CLEAR, 1, R.string.common_menu_filters_clear)
            .setActionView(clearView)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Apply the text style after a short delay
        clearCommon.style?.let {
            clearView.postDelayed({ clearView.setCommonStyle(it) }, 50)
        }
    }

    private fun updateMenuItem(menu: Menu, clearCommon: CommonText) {
        // Reuses the TextView that addMenuItem installed as the action view and changes only its
        // text.
        val clearView = menu.findItem(MENU_ID_CLEAR).actionView as TextView
        clearView.setCommonText(clearCommon)
    }

    override fun onClick(v: View) {
        // Only the clear action view reaches this listener with this id. Any other view is
        // ignored.
        if (v.id == MENU_ID_CLEAR) {
            viewModel.onClearFiltersClicked()
        }
    }
}
