/*
 * Hosts the meditations screens and decides at creation whether to show one category's detail
 * fragment or the category overview. The companion's launch Intent carries an optional category id
 * as an extra, and the lazy property reads it back from the activity's intent. The Flow type lets
 * navigation code get that same Intent through FlowActivity.
 */
package com.ixlato.lib.meditations.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.meditations.ui.category.detail.MeditationsCategoryDetailFragment
import com.ixlato.lib.meditations.ui.category.main.MeditationsCategoryMainFragment
import com.ixlato.lib.mvvm.FlowActivity
import kotlin.LazyThreadSafetyMode

class MeditationsActivity : DhBaseActivity() {

    data class Flow(
        val categoryId: String? = null,
    ) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            MeditationsActivity.getLaunchIntent(context, categoryId)
    }

    /**
     * Resolved once, on first access in onCreate; a missing extra yields null, which selects the
     * overview fragment.
     */
    private val categoryId: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_CATEGORY_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showSubtitle(false)

        // Open the given category directly, otherwise fall back to the category overview
        val fragment = categoryId
            ?.let { MeditationsCategoryDetailFragment.Flow(it).getFragment() }
            ?: MeditationsCategoryMainFragment.Flow.getFragment()

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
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

        private const val EXTRA_CATEGORY_ID: String = "extra_category_id"

        fun getLaunchIntent(
            context: Context,
            categoryId: String? = null,
        ): Intent = Intent(
            context,
            MeditationsActivity::class.java,
        )
            .putExtra(EXTRA_CATEGORY_ID, categoryId)

    }
}
