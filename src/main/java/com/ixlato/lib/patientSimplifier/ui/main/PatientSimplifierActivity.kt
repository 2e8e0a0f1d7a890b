/*
 * Hosts the main simplifier screen: on first creation the activity hides its subtitle and adds the
 * screen's fragment. Flow and the companion both build the launch intent, so every way in produces
 * the same intent.
 */
package com.ixlato.lib.patientSimplifier.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class PatientSimplifierActivity : DhBaseActivity() {
    /**
     * Flow delegates to the companion so a navigation flow and a direct caller build identical
     * intents.
     */
    data class Flow(val name: String?) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return PatientSimplifierActivity.getLaunchIntent(context, name = name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                PatientSimplifierFragment.newInstance(),
                "",
                false, false
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        /**
         * The name goes in under EXTRA_NAME, and a null name is stored as a null extra.
         */
        fun getLaunchIntent(context: Context, name: String?): Intent {
            return Intent(context, PatientSimplifierActivity::class.java)
                .putExtra(EXTRA_NAME, name)
        }
    }
}
