/*
 * Registers the homescreen main fragment as a tracked screen, reported under the name home_view.
 */
package com.ixlato.lib.homescreen.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment

object HomeViewAnalytic: DhTracker.Screen<HomescreenMainFragment>(HomescreenMainFragment::class.java) {
    override val duetName: String = "home_view"
}
