/*
 * Describes one bottom tab parsed from JSON and passed as a parcel. It picks the tab's image for a
 * selection state and falls back to the other state's image when one is missing.
 */
package com.ixlato.lib.homescreen.model

import android.content.Context
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.common.action.modifyForPostLoginActionIfNeeded
import com.ixlato.lib.milton.common.theme.CommonImage
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class BottomTabItem(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "image_unselected")
    val imageUnselected: CommonImage? = null,
    @Json(name = "image_selected")
    val imageSelected: CommonImage? = null,
    @Json(name = "action")
    private val _action: CommonAction? = null
) : Parcelable {

    /**
     * This value is derived from the raw action whenever the object is built and is left out of
     * the parcel. After unparceling it is computed again from the parceled raw action.
     */
    @IgnoredOnParcel
    val action = _action?.modifyForPostLoginActionIfNeeded {
        MyChartPostLoginUriHelper.getUriPostActionEpicSpringboard(it)
    }
}


private fun BottomTabItem.getImage(isSelected: Boolean): CommonImage? {
    return if (isSelected) {
        imageSelected ?: imageUnselected
    } else {
        imageUnselected ?: imageSelected
    }
}

/**
 * Returns null when neither image is set.
 */
fun BottomTabItem.getImageUrl(context: Context, isSelected: Boolean) = getImage(isSelected)?.getImageUrl(context)
