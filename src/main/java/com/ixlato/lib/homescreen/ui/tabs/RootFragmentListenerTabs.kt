/*
 * Gives the fragment navigator one root per bottom tab, taken from a fixed list of fragments.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.fragment.app.Fragment
import com.ncapdevi.fragnav.FragNavController

class RootFragmentListenerTabs(
    private val bottomTabs: List<Fragment>,
) : FragNavController.RootFragmentListener {
    override val numberOfRootFragments: Int
        get() = bottomTabs.size

    /**
     * Returns the list's own instance. An index outside the list throws IndexOutOfBoundsException.
     */
    override fun getRootFragment(index: Int): Fragment {
        return bottomTabs[index]
    }
}
