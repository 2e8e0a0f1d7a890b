/*
 * An older form of LocationSearchItem (another field order, distanceSortable and distance, not
 * Parcelable). Nothing builds it any more: LocationSearchItem.kt holds the class the callers use,
 * with this file's view, style and action helpers.
 */
package com.ixlato.lib.locations.ui.common

import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle

/**
 * Every field except id may be null or off, and the view skips each null part instead of drawing
 * an empty placeholder. showImage and showDistance default to false, so distance appears only when
 * a caller turns it on.
 */
internal data class LocationSearchItem(

    val id: String,
    val name: String?,
    val address: DhAddressFormatter?,
    val phone: DhPhoneFormatter?,
    val showImage: Boolean = false,
    val imageUrl: String?,
    val showDistance: Boolean = false,
    val distanceDisplay: String?,
    val distanceSortable: Double?,
    val distance: Double?,
    val statusText: CommonText?,
    val statusButton: CommonButton?,
    val backgroundColor: CommonColor?,
    val itemStyle: LocationItemStyle?

) {
    /**
     * Each style may be null, and toStyle is called on the nullable value, so a missing style
     * falls back to whatever toStyle gives for null.
     */
    data class LocationItemStyle(
        val locationTitle: CommonTextStyle?,
        val address: CommonTextStyle?,
        val phone: CommonTextStyle?,
        val distance: CommonTextStyle?,
    )
}

