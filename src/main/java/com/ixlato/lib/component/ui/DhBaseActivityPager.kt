/*
 * Extends the base activity with a ViewPager of fragments: onCreate, after the parent has set the
 * pager layout, builds the adapter from getPagerItems, links the optional TabLayout and selects
 * the starting page. The selected page is tracked through onPageChanged callbacks and written to
 * the saved state bundle, so after recreation the same page is shown again. Toolbar and subtitle
 * dividers are hidden whenever tabs are present.
 */
package com.ixlato.lib.component.ui

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixlato.lib.component.R
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.component.viewpager.DhFragmentPagerAdapter
import com.ixlato.lib.component.viewpager.DhPerfectViewPagerPageChangeListener
import com.ixlato.lib.component.viewpager.DhViewPagerItemFragment
import com.google.android.material.tabs.TabLayout
import kotlin.LazyThreadSafetyMode

/**
 * Provides common activity behaviours to a base activity:
 * - pager setup
 * - pager page change listeners and save state
 * - content layout
 * - loading delegate, alert handler delegate, toolbar helper as support action bar via Activity root class
 */
abstract class DhBaseActivityPager : DhBaseActivity(), DhPerfectViewPagerPageChangeListener.OnPageChangeListener {

    protected val tabLayout: TabLayout? by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TabLayout>(R.id.dh_activity_pager_tab_layout)
    }
    /**
     * Not nullable, so the content layout must contain the dh_activity_pager_view_pager view.
     */
    protected val viewPager: ViewPager by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ViewPager>(R.id.dh_activity_pager_view_pager)!!
    }
    protected lateinit var adapter : FragmentPagerAdapter
        private set
    protected var currentPosition = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate so the layout exists before the lazy pager views are resolved.
        adapter = initAdapter()
        viewPager.adapter = adapter
        tabLayout?.setupWithViewPager(viewPager)
        // A restored bundle with the key wins, e.g. a saved 2 gives page 2; a bundle without it,
        // or a fresh start, falls back to getDefaultTabPosition, which is 0 unless overridden.
        currentPosition = savedInstanceState?.getInt(OUT_STATE_CURRENT_TAB, getDefaultTabPosition()) ?: getDefaultTabPosition()
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false)
        // The listener is not stored here; it receives the pager, this activity and the start
        // position, and page changes come back through onPageChanged.
        DhPerfectViewPagerPageChangeListener(viewPager, this@DhBaseActivityPager, currentPosition)

        DhUtils.setViewVisibility(subtitleDivider, tabLayout == null)
        DhUtils.setViewVisibility(toolbarHelper.divider, tabLayout == null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(OUT_STATE_CURRENT_TAB, currentPosition)
    }

    override fun getContentLayoutId(): Int = R.layout.dh_activity_default_pager_subtitle

    override fun onPageChanged(position: Int) {
        currentPosition = position
    }

    protected abstract fun getPagerItems() : List<DhViewPagerItemFragment>
    protected fun initAdapter(): FragmentPagerAdapter = DhFragmentPagerAdapter(
        supportFragmentManager,
        getPagerItems()
    )
    override fun showTopTabs(show: Boolean) {
        DhUtils.setViewVisibility(tabLayout, show)
    }

    protected open fun getDefaultTabPosition() = DEFAULT_POS

    companion object {
        private const val DEFAULT_POS = 0
        private const val OUT_STATE_CURRENT_TAB = "out_state_current_tab"
    }
}
