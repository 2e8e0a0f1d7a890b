/*
 * Shows blog filter options in a Compose view driven by BlogFilterViewModel, and mirrors the view
 * model's state into the host title and a clear action in the options menu. Filters load on every
 * start, either by filter id or from nested filter params passed in the arguments. Nested
 * selections come back through onActivityResult and are handed to the view model. State can arrive
 * before the options menu exists, so the latest state is held and replayed once the menu is set.
 * The nested Flow classes describe how to launch this screen and how to close it with a result.
 */
package com.ixlato.lib.blog.ui.filter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.blog.R
import com.ixlato.lib.blog.analytics.BlogFilterViewAnalytic
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.common.theme.setCommonText
import com.ixlato.lib.milton.common.theme.toTextView
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.bindViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class BlogFilterFragment : DhBaseFragment(), View.OnClickListener {

    companion object {
        const val TAG = "ProviderFilterFragment"

        const val EXTRA_NESTED_FILTER: String = "extra_nested_filter"

        const val EXTRA_FILTER_ID = "extra_filter_id"

        const val EXTRA_NESTED_FILTER_PARAMS: String = "extra_nested_filter_params"

        const val EXTRA_BOOLEAN_NESTED: String = "extra_boolean_nested"

        /**
         * NestedFlow reports this as its result code, and onActivityResult checks it as the
         * request code.
         */
        const val NESTED_FLOW_RESULT_CODE = 5789

        const val MULTI_BLOG_RESULT_CODE = 8889

        /**
         * Used both as the menu item id and as the id of its action view, so onClick can recognise
         * the clear view.
         */
        private const val MENU_ID_CLEAR = 3412

        /**
         * A null filterId is allowed and is passed as is to getFilters on start.
         */
        fun newInstance(filterId: String?): BlogFilterFragment =
            BlogFilterFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_FILTER_ID, filterId)
                }
            }

        fun newNestedInstance(child: NestedFilterParams): BlogFilterFragment =
            BlogFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_NESTED_FILTER, child)
                }
            }

    }

    private val viewModel: BlogFilterViewModel by viewModel()

    private var menu: Menu? = null
        set(value) {
            // The field is assigned before the replay, so onStateUpdated sees a non-null menu and
            // does not hold the state again.
            field = value
            tempStateForNonInitMenu?.let { onStateUpdated(it) }
            tempStateForNonInitMenu = null
        }

    // State received before the options menu existed; applied once the menu is set.
    private var tempStateForNonInitMenu: BlogFilterViewModel.State? = null

    private val filterId: String? by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString(EXTRA_FILTER_ID) }

    /**
     * API 33 and up use the typed getParcelable; older versions cast instead. A missing or
     * wrong-typed value gives null, and onStart then loads by filterId.
     */
    private val nestedChild: NestedFilterParams? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_NESTED_FILTER, NestedFilterParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(EXTRA_NESTED_FILTER) as? NestedFilterParams
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called, and menu stays null, so every state
        // is only held.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    BlogFilterView(viewModel)
                }
            }
        }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onStart() {
        super.onStart()
        DhTrackerSingleton.startTrackingScreen(requireActivity(), BlogFilterViewAnalytic)

        baseActionListener?.setTitle(getString(R.string.common_menu_filters_launch))
        // The view model is bound again on each start, and onState sends every state to
        // onStateUpdated.
        bindViewModel(alertDelegate, loadingManager, scheduler, rxLifecycleAutoDispose,
            viewModel, onFlow = { handleMvvmFlow(baseActionListener, it) },
            onState = ::onStateUpdated)
        // Runs on every start, so coming back to the screen reloads the filters.
        if (nestedChild == null) {
            viewModel.getFilters(filterId)
        } else {
            nestedChild?.let { viewModel.getFilters(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a nested-flow request carrying the nested filter extra is handled; any other result
        // is left to super.
        if (requestCode == NESTED_FLOW_RESULT_CODE && data != null &&
            data.hasExtra(EXTRA_NESTED_FILTER)
        ) {
            val nested = data.getParcelableExtra<NestedFilterParams>(EXTRA_NESTED_FILTER)
            if (nested != null) {
                viewModel.onNewFilterParams(nested)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        DhTrackerSingleton.stopTrackingScreen()
    }

    /**
     * With a menu present: a null clearFilter or a false showClearButton removes the item. A true
     * showClearButton on an empty menu adds it, and on a non-empty menu updates the existing one.
     * An empty menu is taken to mean the clear item is not there yet.
     */
    private fun onStateUpdated(state: BlogFilterViewModel.State) {
        baseActionListener?.setTitle(state.filterOptions.title)
        val clearButton = state.filterOptions.clearFilter
        val menu = menu
        if (menu == null) {
            tempStateForNonInitMenu = state
        } else if (clearButton == null) {
            menu.removeItem(MENU_ID_CLEAR)
        } else if (state.showClearButton && menu.size() == 0) {
            addMenuItem(menu, clearButton)
        } else if (state.showClearButton) {
            updateMenuItem(menu, clearButton)
        } else {
            menu.removeItem(MENU_ID_CLEAR)
        }
    }

    private fun addMenuItem(menu: Menu, commonText: CommonText) {
        // The text view takes its text from toTextView; it is replaced by a coloured span only
        // when both a value and a style colour are present.
        val textView = commonText.toTextView(requireContext())
        commonText.value?.let { value ->
            commonText.style?.color?.let { color ->
                val fontColor = color.getColor(requireContext())
                textView.text = SpannableString(value).apply {
                    setSpan(ForegroundColorSpan(fontColor), 0, length, 0)
                }
            }
        }
        // Horizontal padding only, so the action keeps the toolbar's height.
        resources.getDimensionPixelOffset(R.dimen.dh_padding_large).let {
            textView.setPadding(it, 0, it, 0)
        }
        textView.background = DhUtils.getDrawableFromAttrs(requireContext(), R.attr.selectableItemBackgroundBorderless)
        // Lets onClick tell this view apart from other clicks.
        textView.id = MENU_ID_CLEAR
        textView.setOnClickListener(this)

        // Shown as an action view at all times, at order 1, with the string resource as the item
        // title.
        menu.add(Menu.NONE, MENU_ID_CLEAR, 1, R.string.common_menu_filters_clear)
            .setActionView(textView)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    private fun updateMenuItem(menu: Menu, commonText: CommonText) {
        val item = menu.findItem(MENU_ID_CLEAR)
        // Assumes the action view is the TextView set by addMenuItem.
        val textView = item.actionView as TextView
        // The common text is applied first, then the value is recoloured with the style colour
        // when both exist.
        textView.setCommonText(commonText)
        commonText.value?.let { value ->
            commonText.style?.color?.let { color ->
                val fontColor = color.getColor(requireContext())
                textView.text = SpannableString(value).apply {
                    setSpan(ForegroundColorSpan(fontColor), 0, length, 0)
                }
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == MENU_ID_CLEAR) {
            viewModel.onClearFiltersClicked()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the clear item so a later menu does not keep it.
        menu?.let { menu -> menu.removeItem(MENU_ID_CLEAR) }
    }

    /**
     * Opens the filter activity for a filter id and reports MULTI_BLOG_RESULT_CODE.
     */
    data class Flow(private val id: String?) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            BlogFilterActivity.getLaunchIntent(context, id)
        override val resultCode: Int
            get() = MULTI_BLOG_RESULT_CODE
    }

    /**
     * Opens the filter activity with nested params; its result comes back to onActivityResult
     * under NESTED_FLOW_RESULT_CODE.
     */
    data class NestedFlow(private val child: NestedFilterParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            BlogFilterActivity.getLaunchIntentActivity(context, child)
        override val resultCode: Int
            get() = NESTED_FLOW_RESULT_CODE
    }

    /**
     * Closes with the nested params under EXTRA_NESTED_FILTER, the key onActivityResult reads, and
     * asks for the activity to finish.
     */
    data class FlowPopFragment(val nestedFilterData: NestedFilterParams) : FlowClose() {
        override val dataKey: String
            get() = EXTRA_NESTED_FILTER
        override val data: Parcelable
            get() = nestedFilterData
        override fun finishActivity(): Boolean? = true
    }
}
