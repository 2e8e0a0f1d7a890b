/*
 * Hosts the locations feature in one activity that shows one of three fragments, chosen by which
 * extra its launching intent carries. The companion builds those intents, each putting a single
 * extra under its own key. The nested Flow classes wrap the same builders, so a FlowActivity
 * navigation step can start the activity with the name or params it stores. onCreate reads the
 * extras back and adds the chosen fragment.
 */
package com.ixlato.lib.locations.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.locations.ui.category.LocationCategoryParams
import com.ixlato.lib.locations.ui.category.LocationsCategoryFragment
import com.ixlato.lib.locations.ui.detail.LocationDetailParams
import com.ixlato.lib.locations.ui.detail.LocationsDetailFragment
import com.ixlato.lib.locations.ui.main.LocationsMainFragment
import com.ixlato.lib.mvvm.FlowActivity

class LocationsActivity : DhBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // On recreation the fragment manager already holds the restored fragment, so the fragment
        // is only added on first creation; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(EXTRA_NAME)
            // The typed getParcelableExtra overload only exists from API 33 on
            val params: LocationCategoryParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_CATEGORY, LocationCategoryParams::class.java)
            } else {
                // The untyped read is cast with as?, so a missing extra or one of another type
                // gives null rather than throwing.
                intent.getParcelableExtra<Parcelable>(EXTRA_CATEGORY) as? LocationCategoryParams
            }
            val paramsDetail: LocationDetailParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_DETAIL, LocationDetailParams::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(EXTRA_DETAIL) as? LocationDetailParams
            }

            // Category params win over detail params, and the main screen is the fallback. For
            // example, an intent from getLaunchIntentDetail has no category extra, so it reaches
            // the detail branch.
            val fragment: DhBaseFragment = when {
                params != null -> LocationsCategoryFragment.newInstance(params)
                paramsDetail != null -> LocationsDetailFragment.newInstance(paramsDetail)
                else -> LocationsMainFragment.newInstance(name)
            }
            ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
        }
    }

    companion object {
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_CATEGORY = "extra_category_params"
        private const val EXTRA_DETAIL = "extra_detail_params"

        /**
         * A null name is allowed; getStringExtra then reads back null, and
         * LocationsMainFragment.newInstance receives null.
         */
        fun getLaunchIntentMain(context: Context, name: String? = null) =
            Intent(context, LocationsActivity::class.java)
                .putExtra(EXTRA_NAME, name)

        fun getLaunchIntentCategory(context: Context, params: LocationCategoryParams) =
            Intent(context, LocationsActivity::class.java)
                .putExtra(EXTRA_CATEGORY, params)

        fun getLaunchIntentDetail(context: Context, params: LocationDetailParams) =
            Intent(context, LocationsActivity::class.java)
                .putExtra(EXTRA_DETAIL, params)
    }

    /**
     * Data classes, so two flows holding equal names or params compare equal.
     */
    data class FlowMain(private val name: String? = null) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntentMain(context, name)
    }

    data class FlowCategory(private val params: LocationCategoryParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntentCategory(context, params)
    }

    data class FlowDetail(private val params: LocationDetailParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            getLaunchIntentDetail(context, params)
    }
}
