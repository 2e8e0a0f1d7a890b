/*
 * Fragment pager adapter over a fixed list of pages, each giving its fragment and tab title.
 */
package com.ixlato.lib.component.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class DhFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    private val items: List<DhViewPagerItemFragment>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
