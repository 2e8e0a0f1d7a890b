/*
 * Hosts the external links screen. Callers build a launch intent, directly or through Flow, that
 * carries name, type and id as extras. onCreate reads the extras back and adds
 * ExternalLinksMainFragment once. The extra keys are private, so launching through getLaunchIntent
 * keeps the keys matching.
 */
package com.ixlato.lib.externalLinks.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksMainFragment
import com.ixlato.lib.mvvm.FlowActivity

/**
 * Shows external links
 */

class ExternalLinksActivity : DhBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // Only runs on first creation, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // getLaunchIntent always puts a non-null type, but an intent built another way may
            // lack the extra, so a missing type becomes an empty string while name and id stay
            // nullable.
            val externalLinksMainFragment = ExternalLinksMainFragment.newInstance(
                name = intent.getStringExtra(EXTRA_NAME),
                type = intent.getStringExtra(EXTRA_TYPE) ?: "",
                id = intent.getStringExtra(EXTRA_ID),
            )
            ActivityUtils.addFragment(
                supportFragmentManager,
                externalLinksMainFragment,
                "",
                false,
                false,
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_ID = "extra_id"

        fun getLaunchIntent(
            context: Context,
            name: String?,
            type: String,
            id: String?,
        ): Intent {
            return Intent(
                context,
                ExternalLinksActivity::class.java
            ).putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ID, id)
        }
    }

    /**
     * Delegates to the companion builder, so its extras use the same keys that onCreate reads.
     */
    data class Flow(val name: String?, val type: String, val id: String?) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return ExternalLinksActivity.getLaunchIntent(context, name, type, id)
        }
    }
}
