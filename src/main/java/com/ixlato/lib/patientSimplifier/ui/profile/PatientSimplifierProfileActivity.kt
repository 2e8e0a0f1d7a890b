/*
 * Shows the profile screen. The activity adds the profile fragment when it is first created. A
 * companion builder and a Flow wrapper both make the intent that opens it, with an optional name
 * extra.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class PatientSimplifierProfileActivity : DhBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showSubtitle(false)
        // Add the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                PatientSimplifierProfileFragment.newInstance(),
                "",
                false,
                false
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"

        fun getLaunchIntent(context: Context, name: String?): Intent =
            Intent(context, PatientSimplifierProfileActivity::class.java)
                .putExtra(EXTRA_NAME, name)
    }

    data class Flow(
        val name: String?
    ) : FlowActivity() {
        /**
         * Uses the companion builder, so both launch paths put the name under the same extra key.
         */
        override fun getLaunchIntent(context: Context): Intent = PatientSimplifierProfileActivity
            .getLaunchIntent(context, name)

    }
}
