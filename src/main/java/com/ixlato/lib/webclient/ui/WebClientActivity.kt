/*
 * Hosts the web client screen: it reads the WebClientUrlParams from the launching intent and adds
 * a WebClientMainFragment built from them. Callers build the intent through the companion
 * getLaunchIntent, either directly or through the Flow wrapper. Both routes put the params under
 * the same extra key that the lazy property reads back.
 */
package com.ixlato.lib.webclient.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.webclient.data.WebClientUrlParams
import com.ixlato.lib.webclient.ui.main.WebClientMainFragment
import kotlin.LazyThreadSafetyMode

class WebClientActivity : DhBaseActivity() {

    /**
     * Resolved on first access in onCreate, with no synchronization, so it must be read from a
     * single thread.
     */
    private val name: WebClientUrlParams by lazy(mode = LazyThreadSafetyMode.NONE) {
        // API 33 and up use the typed overload; older releases cast the untyped result, which
        // gives null when the extra holds another type.
        val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PARAMS, WebClientUrlParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_PARAMS) as? WebClientUrlParams
        }

        // A missing or wrongly typed extra throws IllegalStateException, so an intent not built by
        // getLaunchIntent crashes on first read.
        checkNotNull(params) {
            "WebClient URL parameters are required"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                WebClientMainFragment.newInstance(name),
                "",
                false,
                false
            )
        }
    }

    /**
     * Lets a flow build this screen's intent without knowing the extra key.
     */
    data class Flow(val webClientParams: WebClientUrlParams) : FlowActivity() {

        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntent(context, webClientParams)
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_webclient_params"

        fun getLaunchIntent(context: Context, webClientParams: WebClientUrlParams): Intent =
            Intent(context, WebClientActivity::class.java)
                .putExtra(EXTRA_PARAMS, webClientParams)
    }
}
