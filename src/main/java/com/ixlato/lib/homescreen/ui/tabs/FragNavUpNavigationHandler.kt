/*
 * Handles toolbar up navigation for an activity hosted by a FragNavController: it closes the
 * keyboard, then pops one fragment or finishes the activity.
 */
package com.ixlato.lib.homescreen.ui.tabs

import android.app.Activity

import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.component.utils.DhUtils
import com.ncapdevi.fragnav.FragNavController

class FragNavUpNavigationHandler(
    private val activity: Activity,
    private val fragNavController: FragNavController

) : DhToolbarHelper.NavigationListener {

    override fun onPerformNavigation(): Boolean {
        DhUtils.closeKeyboard(activity.window.decorView.applicationWindowToken, activity)

        // A root fragment has nothing left to pop, so up navigation leaves the activity instead.
        if (fragNavController.isRootFragment) {
            activity.finish()
        } else {
            fragNavController.popFragment()
        }

        // Always reports the navigation as handled.
        return true
    }
}
