/*
 * Hosts the external debug menu fragment in an activity that logs an error and asks to finish as
 * soon as it is created. getLaunchIntent builds the explicit intent that callers use to start it.
 */
package com.ixlato.app.enterprise.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.app.enterprise.debug.menu.ExternalDebugFragment
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import timber.log.Timber

internal class ExternalDebugActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* The debug menu is not available in this build, so the activity closes right away */
        Timber.e("Error cannot launch the debug menu when not in debuggable build")
        // finish() only schedules the activity to close, and onCreate keeps running, so the
        // toolbar and fragment setup below still run.
        finish()

        showSubtitle(false)
        toolbarHelper.setLogoNavigationListener { false }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                ExternalDebugFragment.newInstance(),
                "",
                false,
                false,
            )
        }
    }

    companion object {
        fun getLaunchIntent(context: Context): Intent {
            return Intent(context, ExternalDebugActivity::class.java)
        }
    }
}
