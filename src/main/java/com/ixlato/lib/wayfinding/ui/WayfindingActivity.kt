/*
 * Hosts the wayfinding screen: the companion builds the intent that opens it, Flow hands out that
 * same intent, and onCreate adds the main fragment as the root.
 */
package com.ixlato.lib.wayfinding.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.wayfinding.ui.main.WayfindingMainFragment

class WayfindingActivity: DhBaseActivity() {

    companion object {
        fun getLaunchIntent(context: Context) =
            Intent(context, WayfindingActivity::class.java)
    }

    object Flow : FlowActivity() {
        override fun getLaunchIntent(context: Context) =
            WayfindingActivity.getLaunchIntent(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance already gets its fragments back from saved state, so adding only
        // when the bundle is null avoids a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                WayfindingMainFragment.Flow.getFragment(),
                "",
                false,
                true
            )
        }
    }
}
