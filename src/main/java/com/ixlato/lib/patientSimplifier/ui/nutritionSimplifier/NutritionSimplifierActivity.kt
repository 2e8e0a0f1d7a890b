/*
 * Hosts the nutrition screen: it builds a launch intent carrying an optional name and adds the
 * nutrition fragment, without a back stack entry, on first creation.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class NutritionSimplifierActivity : DhBaseActivity() {

    companion object {
        private const val EXTRA_NAME = "extra_name"
        fun getLaunchIntent(
            context: Context,
            name: String?
        ) = Intent(context, NutritionSimplifierActivity::class.java).apply {
            putExtra(EXTRA_NAME, name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                NutritionSimplifierFragment.newInstance(),
                "",
                false,
                false
            )
        }
    }

    /**
     * A flow step for this screen that passes its stored name to the companion's intent builder.
     */
    data class Flow(
        val name: String?
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context) = NutritionSimplifierActivity.getLaunchIntent(context, name)
    }
}
