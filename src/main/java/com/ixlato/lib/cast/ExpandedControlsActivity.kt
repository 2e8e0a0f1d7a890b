/*
 * Extends the Cast framework's expanded controller screen so its options menu carries a media
 * route button for choosing the cast device.
 */
package com.ixlato.lib.cast

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

class ExpandedControlsActivity : ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.dh_cast_expanded_menu, menu)
        // Obtains the shared cast context before the route button is wired to the menu item.
        CastContext.getSharedInstance(this)
        CastButtonFactory.setUpMediaRouteButton(
            this,
            menu,
            R.id.dhCastExpandedMenuItemRoute)
        return true
    }

}
