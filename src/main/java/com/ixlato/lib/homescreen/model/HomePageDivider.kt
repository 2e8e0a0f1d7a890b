/*
 * Parcelable divider settings parsed by Moshi. HomeGridSection turns them into horizontal and/or
 * vertical CommonDivider values according to type.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * @constructor Builds the object of class `HomePageDivider` to be displayed at the Home Page
 *
 * @property color The divider's color at the Home Page
 * @property _size The divider's size at the Home Page
 * @property type The divider's type at the Home Page
 * @see CommonColor
 * @see String
 */
@Parcelize
data class HomePageDivider(
    @Json(name = "color") val color: CommonColor? = null,
    @Json(name = "size") private val _size: String? = null,
    @Json(name = "type") val type: String? = null
) : Parcelable {

    /**
     * The type field is matched against these strings. Grid enables both directions, and any other
     * string enables none.
     */
    companion object {
        const val TYPE_HORIZONTAL = "horizontal"
        const val TYPE_VERTICAL = "vertical"
        const val TYPE_GRID = "grid"
    }

    /**
     * Only _size is parceled, so this is recomputed after unparceling. A missing or non-numeric
     * size becomes 0.
     */
    @IgnoredOnParcel
    val size: Int by lazy(LazyThreadSafetyMode.NONE) { _size?.toIntOrNull() ?: 0 }
}
