/*
 * Registers itself on a ViewPager and reports a page change once, when the pager has settled on a
 * page other than the last one reported (starting from the given position), not on every
 * selection made while a swipe or a programmatic scroll is still running.
 */
package com.ixlato.lib.component.viewpager

import androidx.viewpager.widget.ViewPager

class DhPerfectViewPagerPageChangeListener(
    viewPager: ViewPager,
    private val listener: OnPageChangeListener,
    private var currentPosition: Int = 0
) : ViewPager.OnPageChangeListener {

    interface OnPageChangeListener {
        fun onPageChanged(position: Int)
    }

    private var selectedPosition = currentPosition
    private var scrollState = ViewPager.SCROLL_STATE_IDLE

    init {
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        selectedPosition = position
        // A jump without a scroll never leaves the idle state, so it is reported here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) report()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (state == ViewPager.SCROLL_STATE_IDLE) report()
    }

    private fun report() {
        if (selectedPosition != currentPosition) {
            currentPosition = selectedPosition
            listener.onPageChanged(currentPosition)
        }
    }
}
