/*
 * Holds a text style read by Moshi from JSON, keeping the raw strings and exposing parsed enum
 * views of size, weight, orientation and truncation. Each view is parsed on first read, so an
 * unknown raw value quietly becomes that field's default. The views are not parceled; after
 * unparceling they are parsed again from the raw strings.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode

@Parcelize
data class CommonTextStyle(
    @Json(name = "size")
    val _size: String? = null,
    @Json(name = "weight")
    val _weight: String? = null,
    @Json(name = "color")
    val color: CommonColor? = null,
    @Json(name = "orientation")
    val _orientation: String? = null,
    @Json(name = "lines")
    private val _lines: Int? = null,
    @Json(name = "fixed_size")
    val fixedSize: Boolean? = null,
    @Json(name = "truncation")
    val _textOverflow: String? = null,
    @Json(name = "auto_resize")
    val autoResize: Boolean? = null,
) : Parcelable {
    @IgnoredOnParcel
    val commonTextOverflow: CommonTextOverflow by lazy(LazyThreadSafetyMode.NONE) {
        _textOverflow.apiToTextOverflow()
    }

    @IgnoredOnParcel
    val weight: CommonTextWeight by lazy(LazyThreadSafetyMode.NONE) {
        _weight.apiToTextWeight()
    }

    @IgnoredOnParcel
    val orientation: CommonTextOrientation by lazy(LazyThreadSafetyMode.NONE) {
        _orientation.apiToTextOrientation()
    }

    @IgnoredOnParcel
    val size: CommonTextSize by lazy(LazyThreadSafetyMode.NONE) {
        _size.apiToTextSize()
    }

    /**
     * Null or negative counts become Integer.MAX_VALUE, so the getter never returns null: -1 gives
     * MAX_VALUE, while 3 stays 3.
     */
    val lines: Int?
        get() = _lines?.takeIf { it >= 0 } ?: Integer.MAX_VALUE
}
