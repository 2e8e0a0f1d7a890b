/*
 * Carries the chosen waypoint's name and id back to the caller as a parcelable result extra.
 */
package com.ixlato.lib.wayfinding.ui.select

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class WayfindingSelectedResult(val name: String, val id: String) : Parcelable {
    companion object {
        const val RESULT_EXTRA_SELECTED_WAYPOINT = "on_result_extra_selected_waypoint"
    }

    /**
     * This is the numeric form of id: "42" gives 42 and "B12" gives 0. It is left out of the
     * parcel and is worked out again from id when the object is rebuilt.
     */
    @IgnoredOnParcel val apiId: Int = id.toIntOrNull() ?: 0
}
