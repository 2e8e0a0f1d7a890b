/*
 * Coordinates up to two drawers in an activity's DrawerLayout and the toolbar's drawer toggle. The
 * constructor registers this helper with the toolbar helper. onPostCreate must run before the
 * other methods: it stores the layout, binds each drawer to it, and lets each drawer build its
 * views. It creates the toggle only when a left drawer exists. Menu and back presses then go
 * through the toggle and the layout.
 */
package com.ixlato.lib.component.drawer

import android.view.Gravity
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import timber.log.Timber

class DhDrawerHelper constructor(
    private val activity: AppCompatActivity,
    private val toolbar: DhToolbarHelper
) {
    /**
     * The setters are private, so these values change only through onPostCreate.
     */
    var drawerLayout: DrawerLayout? = null
        private set
    var drawerViewLeft: DhBaseDrawer? = null
        private set
    var drawerViewRight: DhBaseDrawer? = null
        private set
    var drawerToggle: DhDrawerHelperToggle? = null
        private set

    init {
        toolbar.setDrawerHelper(this)
    }

    fun onPostCreate(
        drawerLayout: DrawerLayout,
        drawerViewLeft: DhBaseDrawer?,
        drawerViewRight: DhBaseDrawer? = null,
        drawerToggleUpListener: DhDrawerHelperToggle.NavigationUpListener? = null
    ) {
        this.drawerLayout = drawerLayout
        this.drawerViewLeft = drawerViewLeft
        this.drawerViewRight = drawerViewRight

        // Set up the drawers.
        this.drawerViewLeft?.setUpDrawer(this.drawerLayout!!)
        this.drawerViewRight?.setUpDrawer(this.drawerLayout!!)

        // Allow the drawers to setup their views.
        drawerViewLeft?.viewSetupOnPostCreate()
        drawerViewRight?.viewSetupOnPostCreate()

        // With only a right drawer, drawerToggle stays null and onOptionsItemSelected always
        // returns false.
        if(hasDrawerLeft()) {
            drawerToggle = DhDrawerHelperToggle(activity, this.drawerLayout!!, this.toolbar.toolbar, this)
            // With no listener given, the toggle keeps its built-in default.
            if (drawerToggleUpListener != null){
                drawerToggle?.upListener = drawerToggleUpListener
            }
        }
    }

    // Menu

    fun onOptionsItemSelected(item: MenuItem): Boolean {
        val toggle = drawerToggle
        if(toggle != null) {
            if (toggle.onOptionsItemSelected(item)) {
                return true
            }
        }
        return false
    }

    // Navigation
    fun onBackPressed(): Boolean {
        // Before onPostCreate has run, this logs an error and reports the back press as unhandled.
        if(drawerLayout == null){
            Timber.e("Error! Drawer layout is null")
            return false
        }
        drawerLayout?.apply {
            // START is checked first. If both drawers are open, one press closes only the start
            // drawer and a second press closes the end drawer.
            when {
                isDrawerOpen(Gravity.START) -> {
                    closeDrawer(Gravity.START)
                    return true
                }
                isDrawerOpen(Gravity.END) -> {
                    closeDrawer(Gravity.END)
                    return true
                }
            }
        }
        return false
    }

    fun hasDrawerLeft() : Boolean {
        return drawerViewLeft != null
    }

    fun hasDrawerRight() : Boolean {
        return drawerViewRight != null
    }

    /**
     * Matches by view id and is false when no left drawer is set. The toggle uses this to ignore
     * events from the right drawer.
     */
    fun isDrawerLeft(drawerId: Int): Boolean {
        val left = drawerViewLeft
        return left != null
                && drawerId == left.drawerId
    }

    fun isDrawerRight(drawerId: Int): Boolean {
        val right = drawerViewRight
        return right != null
                && drawerId == right.drawerId
    }
}
