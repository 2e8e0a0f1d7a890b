/*
 * An ActionBarDrawerToggle on the toolbar that animates its indicator only for the left drawer. It
 * asks the helper's isDrawerLeft about each event's view id. It also invalidates the options menu
 * on open and on close. The init block turns on the indicator and syncs it with the current drawer
 * state.
 */
package com.ixlato.lib.component.drawer

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.ixlato.lib.component.R

class DhDrawerHelperToggle(
    private val activity: AppCompatActivity,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar,
    private val drawerHelper: DhDrawerHelper
) : ActionBarDrawerToggle(
    activity,
    drawerLayout,
    toolbar,
    R.string.dh_drawer_open,
    R.string.dh_drawer_close
) {

    interface NavigationUpListener {
        val actionOnBackPressed: () -> Unit
    }

    private val defaultLeftDrawerUpListener : NavigationUpListener = object : NavigationUpListener {
        override val actionOnBackPressed: () -> Unit = {
            // Uses the back handler callbacks from androidx.activity, added to this activity from androidx.
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * A property initializer skips the custom setter. The default listener is therefore never
     * installed as the toolbar navigation click handler, which happens only when upListener is
     * assigned.
     */
    var upListener : NavigationUpListener = defaultLeftDrawerUpListener
        set(value) {
            field = value
            // The lambda captures this exact listener, so each later assignment replaces the click
            // handler.
            setToolbarNavigationClickListener { value.actionOnBackPressed() }
        }

    init {
        isDrawerIndicatorEnabled = true
        syncState()
    }

    override fun onDrawerOpened(drawerView: View) {
        // This runs before the left-drawer check, so opening either drawer refreshes the menu.
        activity.invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
        // Do not let this class do anything if this is for the right drawer.
        if(drawerHelper.isDrawerLeft(drawerView.id)) {
            super.onDrawerOpened(drawerView)
        }
    }

    /**
     * Unlike open and slide, close goes to super for either drawer.
     */
    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        activity.invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Do not let this class do anything if this is for the right drawer.
        if(drawerHelper.isDrawerLeft(drawerView.id)) {
            super.onDrawerSlide(drawerView, slideOffset)
        }
    }
}
