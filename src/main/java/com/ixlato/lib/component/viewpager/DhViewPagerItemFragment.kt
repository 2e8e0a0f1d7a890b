/*
 * One page of a DhFragmentPagerAdapter: the page title and the fragment it shows.
 */
package com.ixlato.lib.component.viewpager

import androidx.fragment.app.Fragment

open class DhViewPagerItemFragment(
    val title: String,
    val fragment: Fragment
)
