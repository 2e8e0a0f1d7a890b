/*
 * Hosts GozioFiltersFragment, handing it the GozioFilterParams read from the launch intent.
 * getLaunchIntent puts the params under EXTRA_FILTER_PARAMS, and the lazy params property reads
 * them back the first time onCreate needs them. Flow wraps the same launch for FlowActivity-based
 * navigation and reports its request code as the result code.
 */
package com.ixlato.lib.gozio.ui.filters

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class GozioFiltersActivity : DhBaseActivity() {

    companion object {
        const val EXTRA_FILTER_PARAMS = "extra_filter_params"

        fun getLaunchIntent(context: Context, params: GozioFilterParams) =
            Intent(context, GozioFiltersActivity::class.java)
                .putExtra(EXTRA_FILTER_PARAMS, params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showSubtitle(false)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no duplicate is added.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                GozioFiltersFragment.newInstance(params),
                "",
                false,
                false
            )
        }
    }

    /**
     * Unsynchronised lazy, first resolved on the main thread in onCreate; a missing or wrong-typed
     * extra throws IllegalArgumentException.
     */
    private val params by lazy(LazyThreadSafetyMode.NONE) {
        intent.let {
            // API 33 and above use the typed overload; older versions use the deprecated call with
            // a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra(EXTRA_FILTER_PARAMS, GozioFilterParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableExtra<Parcelable>(EXTRA_FILTER_PARAMS) as? GozioFilterParams
            }
        }
            ?: throw IllegalArgumentException("Error need to pass in the GozioFilterParams")
    }

    data class Flow(
        val params: GozioFilterParams,
        val requestCode: Int = DEFAULT_FILTER_REQUEST_CODE
    ) : FlowActivity() {

        companion object {
            const val DEFAULT_FILTER_REQUEST_CODE = 2727
        }

        /**
         * The result code is the request code, 2727 unless the caller gives another one.
         */
        override val resultCode: Int
            get() = requestCode

        override fun getLaunchIntent(context: Context): Intent =
            GozioFiltersActivity.getLaunchIntent(context, params)
    }
}
