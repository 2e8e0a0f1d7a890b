/*
 * Opens the home screen (HomescreenTabsActivity) with its first state in place before its window
 * is drawn, as on a device whose stored home loads before the first frame. Drawn earlier, the
 * bottom bar (which asks for the state again while it has none) makes the home build a second
 * home fragment, whose view model then races the first one's (e.g. for the initial screen).
 */
package com.ixlato.app.enterprise.testing

import android.content.Intent
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

object HomeScreen {

    fun open(intent: Intent): ActivityController<HomescreenTabsActivity> {
        val home = Robolectric.buildActivity(HomescreenTabsActivity::class.java, intent).create()
        Program.waitFor { home.get().supportFragmentManager.fragments.firstOrNull { it is HomescreenMainFragment } }
        return home.start().postCreate(null).resume().visible()
    }
}
