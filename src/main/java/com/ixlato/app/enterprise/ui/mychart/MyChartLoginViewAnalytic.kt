/*
 * Reports MyChartLoginFragment as a tracked screen named login_view.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.ixlato.lib.analytics.tracker.DhTracker

internal object MyChartLoginViewAnalytic : DhTracker.Screen<MyChartLoginFragment>(MyChartLoginFragment::class.java) {
    override val duetName: String
        get() = "login_view"
}
