/*
 * Gives the fragment navigator a single root, a HomescreenMainFragment, for screens without bottom
 * tabs.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.fragment.app.Fragment
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import com.ncapdevi.fragnav.FragNavController

class RootFragmentListenerNoTabs : FragNavController.RootFragmentListener {
    override val numberOfRootFragments: Int
        get() = 1

    /**
     * The index is ignored, and each call builds a new instance.
     */
    override fun getRootFragment(index: Int): Fragment {
        return HomescreenMainFragment()
    }
}
