/*
 * Hosts the blog main screen. Callers build an intent through the companion getLaunchIntent,
 * directly or through Flow, which stores a title and an id as extras. onCreate reads those extras
 * lazily and hands them to BlogMainFragment, which becomes the activity's only content.
 */
package com.ixlato.lib.blog.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.blog.ui.main.BlogMainFragment
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class BlogActivity : DhBaseActivity() {

    /**
     * Flow delegates to the companion builder, so both ways of launching write the same extras.
     */
    data class Flow(
        private val title: String?,
        private val id: String? = null
    ) : FlowActivity() {

        override fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntent(context, title, id)
        }
    }

    private val extraTitle by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_TITLE) }
    /**
     * This key is written inline here and in getLaunchIntent. The two strings must match, or
     * mainId reads null.
     */
    private val mainId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("extra_main_id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing one. Adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                BlogMainFragment.newInstance(extraTitle, mainId),
                "",
                false,
                false
            )
        }
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"

        fun getLaunchIntent(context: Context, title: String?, id: String?) =
            Intent(context, BlogActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra("extra_main_id", id)
    }
}
