/*
 * Hosts a BlogFilterFragment, picking its arguments from the Intent that launched the activity.
 * The companion's two intent builders each write one extra, and onCreate reads them lazily. A
 * nested-parameters parcel takes precedence over the plain filter id. Flow wraps the id-based
 * launch for FlowActivity callers and reports a fixed result code.
 */
package com.ixlato.lib.blog.ui.filter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.blog.R
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class BlogFilterActivity : DhBaseActivity() {

    /**
     * The lazy delegate skips locking, so it assumes main-thread access. It yields null when the
     * extra is absent.
     */
    private val id by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("extra_filter_id")
    }

    private val nestedFilterParams by lazy(LazyThreadSafetyMode.NONE) {
        // API 33 and later use the typed lookup. Older versions use the untyped call with a safe
        // cast, so a parcel of another type becomes null instead of throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("extra_nested_filter_params", NestedFilterParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("extra_nested_filter_params") as? NestedFilterParams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // Skips the fragment transaction when restoring from saved state or once the fragment
        // manager has saved its state.
        if (savedInstanceState == null && !supportFragmentManager.isStateSaved) {
            // Nested params win. The id path runs only when no params parcel arrived, and the id
            // itself may be null.
            val fragment = nestedFilterParams?.let {
                BlogFilterFragment.newNestedInstance(it)
            } ?: BlogFilterFragment.newInstance(id)
            ActivityUtils.addFragment(supportFragmentManager, fragment, "ProviderFilterFragment", false, false)
        }

        toolbarHelper.setNavigationIcon(R.drawable.dh_ic_action_cancel)
    }

    companion object {

        fun getLaunchIntent(context: Context, id: String?): Intent {
            return Intent(context, BlogFilterActivity::class.java)
                .putExtra("extra_filter_id", id)
        }

        fun getLaunchIntentActivity(context: Context, nestedFilterParams: NestedFilterParams): Intent {
            return Intent(context, BlogFilterActivity::class.java)
                .putExtra("extra_nested_filter_params", nestedFilterParams)
        }

    }

    data class Flow(private val id: String? = null) : FlowActivity(){
        override fun getLaunchIntent(context: Context): Intent {
            return BlogFilterActivity.getLaunchIntent(context, id)
        }

        override val resultCode: Int
            get() = 8889
    }

}
