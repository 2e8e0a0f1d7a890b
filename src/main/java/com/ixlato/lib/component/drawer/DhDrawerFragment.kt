/*
 * Drawer whose content is a fragment in the container view, and that container id doubles as the
 * drawer id. The drawer view is set up when viewSetupOnPostCreate runs. A fragment already
 * registered under the tag is attached again, otherwise a new one goes through
 * ActivityUtils.replaceFragment.
 */
package com.ixlato.lib.component.drawer

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.ActivityUtils

class DhDrawerFragment constructor(
    private val activity: AppCompatActivity,
    private val containerId: Int,
    private val fragment: () -> Fragment,
    private val fragmentTag: String? = null,
    drawerGravity: Int,
    private val drawerOpenCloseListener: DhDrawerListener? = null
) : DhBaseDrawer(containerId, drawerGravity, drawerOpenCloseListener) {

    override fun viewSetupOnPostCreate() {
        super.viewSetupOnPostCreate()
        // Reuse the fragment already registered under this tag, otherwise create a new one.
        val fm = activity.supportFragmentManager
        val existingDrawerFragmentToDetach: Fragment? = fm.findFragmentByTag(fragmentTag)
        if (existingDrawerFragmentToDetach == null) {
            // The factory lambda runs only on this branch, so a new fragment is built only when
            // the tag lookup finds none.
            ActivityUtils.replaceFragment(fm, containerId, fragment(), fragmentTag, false, false)
        } else {
            val transaction = fm.beginTransaction()
            transaction.attach(existingDrawerFragmentToDetach)
            transaction.commit()
        }
    }
}
