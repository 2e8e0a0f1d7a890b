/*
 * Pairs a pager item fragment with the IntroSlide it shows, passing an empty string and the
 * fragment to DhViewPagerItemFragment.
 */
package com.ixlato.lib.introduction.model

import androidx.fragment.app.Fragment
import com.ixlato.lib.component.viewpager.DhViewPagerItemFragment
import com.ixlato.lib.introduction.api.IntroSlide

internal class IntroViewPagerFragment(
    fragment: Fragment,
    val introSlide: IntroSlide
) : DhViewPagerItemFragment(
    "",
    fragment
)
