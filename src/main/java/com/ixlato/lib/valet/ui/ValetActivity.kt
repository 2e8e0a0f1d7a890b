/*
 * Hosts the valet screen: it reads an optional name from the launching intent and adds a
 * ValetMainFragment carrying that name. Callers start it through getLaunchIntent or through Flow,
 * and both put the name under the same extra key.
 */
package com.ixlato.lib.valet.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.valet.ui.main.ValetMainFragment
import kotlin.LazyThreadSafetyMode

class ValetActivity : DhBaseActivity() {

    /**
     * Null when the intent has no such extra.
     */
    private val name: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_NAME)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showSubtitle(false)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                ValetMainFragment.newInstance(name = name),
                "",
                false,
                false
            )
        }
    }

    companion object {

        private const val EXTRA_NAME = "extra_name"

        fun getLaunchIntent(context: Context, name: String?): Intent {
            return Intent(context, ValetActivity::class.java).putExtra(EXTRA_NAME, name)
        }
    }

    /**
     * Wraps the name so navigation code can build the launch intent later from a context.
     */
    data class Flow(val name: String?) : FlowActivity() {

        override fun getLaunchIntent(context: Context): Intent {
            return ValetActivity.getLaunchIntent(context = context, name = name)
        }
    }
}
