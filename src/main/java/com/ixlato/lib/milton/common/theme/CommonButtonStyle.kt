/*
 * Holds a button's optional text style, colors, shape and raw type string as parsed by Moshi, and
 * resolves that string to a CommonButton.Type when it is first read.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonButtonStyle(
    @Json(name = "text_style") val textStyle: CommonTextStyle? = null,
    @Json(name = "color") val color: CommonColor? = null,
    @Json(name = "icon_tint") val iconTint: CommonColor? = null,
    @Json(name = "shape") val shape: CommonShape? = null,
    @Json(name = "type") private val _type: String? = null
) : Parcelable {
    // Unknown or missing types fall back to SOLID
    @IgnoredOnParcel
    val type: CommonButton.Type by lazy(LazyThreadSafetyMode.NONE) {
        // Matching is exact against lowercase keys, so "outline" gives OUTLINE, while "OUTLINE" or
        // null gives SOLID.
        when (_type) {
            "TEXT".lowercase() -> CommonButton.Type.TEXT
            "SOLID".lowercase() -> CommonButton.Type.SOLID
            "OUTLINE".lowercase() -> CommonButton.Type.OUTLINE
            else -> CommonButton.Type.SOLID
        }
    }
}
