/*
 * Hosts the document simplifier screen by placing its fragment in an activity with the subtitle
 * hidden. Callers build the launch intent, with an optional name extra, through the companion
 * helper or through Flow.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class DocumentSimplifierActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the existing one and adding again would duplicate it.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                DocumentSimplifierFragment.newInstance(),
                "",
                false,
                false,
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        fun getLaunchIntent(context: Context, name: String?): Intent {
            return Intent(context, DocumentSimplifierActivity::class.java).putExtra(
                EXTRA_NAME,
                name,
            )
        }
    }

    /**
     * Carries the optional name so a flow can launch this activity through the companion's intent
     * builder.
     */
    data class Flow(val name: String?) : FlowActivity() {

        override fun getLaunchIntent(context: Context): Intent {
            return Companion.getLaunchIntent(context = context, name = name)
        }
    }
}
