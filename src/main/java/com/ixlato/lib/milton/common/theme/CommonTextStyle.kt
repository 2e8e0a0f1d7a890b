/*
 * Holds a text style read by Moshi from JSON, keeping the raw strings and exposing parsed enum
 * views of size, weight, orientation and truncation. Each view is parsed on first read, so an
 * unknown raw value quietly becomes that field's default. The views are not parceled; after
 * unparceling they are parsed again from the raw strings.
 *
 * Converts the shared text-style model into Compose `TextStyle` values and Android `TextView`
 * settings, and converts a Compose style back into that model. A null style never fails: it falls
 * back to black in Compose or to the primary text colour resource on views. Colour, weight and
 * orientation lookups all pass through `getTextColor` or `getTextColorCompose`, so both UI
 * toolkits resolve the same fallbacks.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import com.ixlato.lib.milton.common.R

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

/**
 * True only when `fixedSize` is true and `lines` is positive; a null `lines` counts as 0, so it
 * yields false.
 */
fun CommonTextStyle.shouldAdjustTextHeight(): Boolean {
    return fixedSize == true && (lines ?: 0) > 0
}

@Composable
fun CommonTextStyle?.toStyle(): TextStyle {
    val defaults = LocalTextStyle.current
    // Copying the ambient `LocalTextStyle` keeps every property not overridden here, such as the
    // font family and line height.
    return defaults.copy(
        fontSize = this?.size.toCompose(),
        fontWeight = this?.weight?.fontWeight,
        color = this?.getTextColorCompose() ?: Color.Black,
        textAlign = this?.orientation.toCompose(),
    )
}

@Composable
fun TextStyle.toCommonTextStyle(
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = -1
): CommonTextStyle {
    // A 16.sp style gives the API name of the size whose value is 16, "default", or null when none
    // matches. A null weight, or one that is none of the named weights, gives "normal". The
    // default `maxLines` of -1 is stored as is.
    return CommonTextStyle(
        _size = CommonTextSize.values().firstOrNull { it.value.toFloat() == this.fontSize.value }?.toApi,
        // API key of the font weight, e.g. "bold"
        _weight = this.fontWeight.toCommonTextWeight().apiKey,
        color = CommonColor(color = this.color),
        _orientation = this.textAlign.toCommonTextOrientation().toApi,
        _lines = maxLines,
        _textOverflow = overflow.toString()
    )
}

@Composable
fun CommonTextStyle?.getTextColorCompose() =
    this?.color?.getColorCompose() ?: Color.Black

@ColorInt
fun CommonTextStyle?.getTextColor(context: Context) =
    this?.color?.getColor(context) ?: ContextCompat.getColor(context, R.color.dh_text_color_primary)

/**
 * Only BOLD and SEMI_BOLD turn into the bold typeface. LIGHT and MEDIUM both fall back to
 * `Typeface.DEFAULT`.
 */
fun TextView.setCommonStyle(style: CommonTextStyle) {
    setTextColor(style.getTextColor(context))
    setTypeface(
        when (style.weight) {
            CommonTextWeight.BOLD,
            CommonTextWeight.SEMI_BOLD -> Typeface.DEFAULT_BOLD

            else -> Typeface.DEFAULT
        }
    )
    // The single-argument `setTextSize` reads the value as scaled pixels.
    setTextSize(
        style.size.value.toFloat()
    )
    // A null `lines` sets `maxLines` to -1 and turns single-line mode off.
    isSingleLine = style.lines == 1
    maxLines = style.lines ?: -1
    gravity = when (style.orientation) {
        CommonTextOrientation.START -> Gravity.START
        CommonTextOrientation.CENTER -> Gravity.CENTER
        CommonTextOrientation.END -> Gravity.END
    }
}
