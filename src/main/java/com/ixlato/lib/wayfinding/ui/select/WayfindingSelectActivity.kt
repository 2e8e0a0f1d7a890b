/*
 * Hosts a screen for picking a waypoint in one building. Callers launch it through FlowSelectStart
 * or FlowSelectEnd, which build the same intent and differ only in the result code they report.
 * The categories fragment it adds hands back a pick through one of the FlowClose types. Both
 * FlowClose types store a WayfindingSelectedResult under the same extra key and finish the
 * activity. The toolbar's cancel icon instead ends the screen with RESULT_CANCELED.
 */
package com.ixlato.lib.wayfinding.ui.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.wayfinding.ui.select.categories.WayfindingCategoriesFragment

class WayfindingSelectActivity : DhBaseActivity() {
    /**
     * The start and end flows share buildingId and title, so the caller can tell which end of the
     * route was picked only from the result code.
     */
    data class FlowSelectStart(val buildingId: Int, val title: String) : FlowActivity() {
        override val resultCode: Int
            get() = REQUEST_START_POINT

        override fun getLaunchIntent(context: Context) = WayfindingSelectActivity.getLaunchIntent(context, buildingId, title)
    }

    data class FlowSelectEnd(val buildingId: Int, val title: String) : FlowActivity() {
        override val resultCode: Int
            get() = REQUEST_END_POINT

        override fun getLaunchIntent(context: Context) = WayfindingSelectActivity.getLaunchIntent(context, buildingId, title)
    }

    /**
     * This type and FlowCloseSearchResultSelected have the same body and return the same key, so
     * the caller reads both kinds of pick the same way.
     */
    data class FlowCloseWaypointSelected(val selection: WayfindingSelectedResult) : FlowClose(){
        override val dataKey: String
            get() = WayfindingSelectedResult.RESULT_EXTRA_SELECTED_WAYPOINT
        override val data: Parcelable
            get() = selection
        override fun finishActivity(): Boolean = true
    }

    data class FlowCloseSearchResultSelected(val selection: WayfindingSelectedResult) : FlowClose(){
        override val dataKey: String
            get() = WayfindingSelectedResult.RESULT_EXTRA_SELECTED_WAYPOINT
        override val data: Parcelable
            get() = selection
        override fun finishActivity(): Boolean = true
    }

    companion object {
        /**
         * The two codes must stay different so the caller can tell a start pick from an end pick.
         */
        const val REQUEST_START_POINT = 1234
        const val REQUEST_END_POINT = 4321

        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_BUILDING_ID = "extra_building_id"

        fun getLaunchIntent(context: Context, buildingId: Int, title: String) =
            Intent(context, WayfindingSelectActivity::class.java)
                .putExtra(EXTRA_BUILDING_ID, buildingId)
                .putExtra(EXTRA_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarHelper.apply {
            // The cancel handler sets RESULT_CANCELED before finishing, so the caller gets no
            // selection extra.
            setNavigationSetAsUp(true, { 
                setResult(RESULT_CANCELED)
                finish()
                false 
            })
            setNavigationIcon(R.drawable.dh_ic_cancel)
        }
        showSubtitle(false)

        // The fragment is added only on first creation, because after a restore the fragment
        // manager brings back the existing fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val title = intent.getStringExtra(EXTRA_TITLE)
            // A missing or blank title becomes null, so no empty title is shown.
            setTitle(title.takeUnless { it.isNullOrBlank() })
            // If the extra is absent, -1 is passed through to the categories fragment.
            val buildingId = intent.getIntExtra(EXTRA_BUILDING_ID, -1)
            ActivityUtils.addFragment(supportFragmentManager, WayfindingCategoriesFragment.Flow(buildingId).getFragment(), "", false, true)
        }
    }
}
