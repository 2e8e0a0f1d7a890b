/*
 * Shows the referral widget screen. The launch intent carries an optional name and the referral
 * URL params as extras. The activity reads them lazily and passes both to one
 * ReferralWidgetMainFragment when it is first created. Flow gives FlowActivity navigation the same
 * launch intent.
 */
package com.ixlato.lib.referralWidget.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParams
import com.ixlato.lib.referralWidget.ui.main.ReferralWidgetMainFragment

class ReferralWidgetActivity : DhBaseActivity() {
    private val name: String? by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_NAME) }

    /**
     * The params are read only when onCreate first touches them. A missing or null extra makes
     * that first read throw an IllegalStateException, which stops creation of the activity.
     */
    private val params: ReferralUrlParams by lazy(LazyThreadSafetyMode.NONE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PARAMS, ReferralUrlParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<ReferralUrlParams>(EXTRA_PARAMS)
        } ?: error("Referral URL parameters are required")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                ReferralWidgetMainFragment.newInstance(name, params),
                "",
                false,
                false
            )
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_PARAMS = "extra_params"

        /**
         * These extras use the keys that the lazy readers above look up.
         */
        fun getLaunchIntent(context: Context, name: String?, params: ReferralUrlParams?): Intent {
            return Intent(context, ReferralWidgetActivity::class.java)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_PARAMS, params)
        }
    }

    data class Flow(
        val name: String?,
        val params: ReferralUrlParams
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return ReferralWidgetActivity.getLaunchIntent(context, name, params)
        }
    }
}
