/*
 * Hosts the events feature in one activity, choosing on first creation between the detail screen
 * and the main screen from the intent extras. Callers get the intent from the companion's launch
 * helpers, or from the two flow classes that wrap them, so the extra keys stay private here.
 */
package com.ixlato.lib.events.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.events.ui.detail.EventsDetailFragment
import com.ixlato.lib.events.ui.detail.EventsDetailParam
import com.ixlato.lib.events.ui.main.EventsMainFragment
import com.ixlato.lib.mvvm.FlowActivity

/**
 * Shows the event detail screen when detail params are passed, otherwise the main events screen.
 */
class EventsActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // This runs only on first creation, because after recreation the restored fragment is
        // already present and adding again would stack a second copy.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(EXTRA_NAME)
            // API 33 added the typed overload, and older versions use the untyped call whose safe
            // cast turns a wrong type into null.
            val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_PARAMS, EventsDetailParam::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_PARAMS) as? EventsDetailParam
            }
            // Detail params win: if both extras are set, the name is ignored, and otherwise the
            // main fragment receives the name, possibly null.
            val fragment: DhBaseFragment = params?.let { EventsDetailFragment.newInstance(it) }
                ?: EventsMainFragment.newInstance(name)

            ActivityUtils.addFragment(
                supportFragmentManager,
                fragment,
                "",
                false,
                false
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_PARAMS = "extra_params"

        fun getLaunchIntentMain(context: Context, name: String?): Intent =
            Intent(context, EventsActivity::class.java).putExtra(EXTRA_NAME, name)

        fun getLaunchIntentDetail(context: Context, params: EventsDetailParam): Intent =
            Intent(context, EventsActivity::class.java).putExtra(EXTRA_PARAMS, params)
    }

    data class FlowMain(val name: String?) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntentMain(context, name)
    }

    data class FlowDetail(val params: EventsDetailParam) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntentDetail(context, params)
    }
}
