/*
 * Hosts the provider filter screen. A caller builds a launch intent carrying
 * ProvidersFilterParams, either directly through the companion or through the Flow wrapper.
 * onCreate reads those params back, stops with an exception if they are missing, and adds a
 * ProvidersFilterFragment built from them. The toolbar's navigation icon is then set to a cancel
 * icon.
 */
package com.ixlato.lib.providers.ui.filter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.providers.R

class ProvidersFilterActivity : DhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // From API 33 the typed lookup is used. Older versions read an untyped Parcelable and cast
        // it with as?, so a value of the wrong type becomes null and reaches the throw below.
        val params = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_PARAMS, ProvidersFilterParams::class.java)
                } else {
                    intent.getParcelableExtra<Parcelable>(EXTRA_PARAMS) as? ProvidersFilterParams
                })
                ?: throw IllegalArgumentException("Need to pass in ProvidersFilterParams!")
        if (savedInstanceState == null && !supportFragmentManager.isStateSaved) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                ProvidersFilterFragment.newInstance(params),
                "ProviderFilterFragment",
                false,
                false
            )
        }

        // When we see the filter field, we're allowing the user to cancel their action of filtering
        toolbarHelper.setNavigationIcon(R.drawable.dh_ic_action_cancel)
    }

    /**
     * Holds the params so that a flow launches the screen with the same intent as the companion's
     * getLaunchIntent.
     */
    data class Flow(private val params: ProvidersFilterParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            ProvidersFilterActivity.getLaunchIntent(context, params)
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_filter_params"

        fun getLaunchIntent(context: Context, params: ProvidersFilterParams): Intent {
            return Intent(context, ProvidersFilterActivity::class.java)
                    .putExtra(EXTRA_PARAMS, params)
        }
    }
}
