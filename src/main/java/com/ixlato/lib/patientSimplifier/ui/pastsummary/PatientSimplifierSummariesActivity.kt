/*
 * Hosts the past-summaries fragment in a base activity with the subtitle hidden, and builds the
 * intent that launches this activity with an optional name extra.
 */
package com.ixlato.lib.patientSimplifier.ui.pastsummary

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

internal class PatientSimplifierSummariesActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would put a second copy on screen.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                PatientSimplifierSummariesFragment.newInstance(),
                "",
                false,
                false
            )
        }
    }

    /**
     * A flow entry whose launch intent goes through the companion builder, carrying its name.
     */
    internal data class Flow(val name: String?) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntent(context, name)
    }

    companion object {
        private const val EXTRA_NAME: String = "extra_name"

        fun getLaunchIntent(context: Context, name: String?): Intent =
            Intent(context, PatientSimplifierSummariesActivity::class.java)
                .putExtra(EXTRA_NAME, name)
    }
}
