/*
 * Finds which bottom tab to open first by matching a link authority against the authorities of the
 * tabs' internal app links.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.linkUri
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.milton.withNotNull

/**
 * A null or empty authority returns 0, and so does an authority that no tab matches.
 */
fun getTabIndexFromAuthority(bottomNavigation: BottomNavigation, initialTabAuthority: String?): Int {
    return if (initialTabAuthority.isNullOrEmpty()) {
        0
    } else {
        var tabIndex = 0

        // The loop does not stop at a match, so when several tabs match, the last one's index is
        // returned.
        bottomNavigation.items?.forEachIndexed { index, bottomMenuItem ->
            (bottomMenuItem.action as? CommonActionInternalAppLink).withNotNull {
                val linkAuthority = linkUri?.authority

                if (!linkAuthority.isNullOrEmpty() && linkAuthority == initialTabAuthority) {
                    tabIndex = index
                }
            }
        }

        tabIndex
    }
}
