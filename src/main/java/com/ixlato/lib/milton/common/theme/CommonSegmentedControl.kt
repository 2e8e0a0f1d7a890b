/*
 * Holds the text and background colors and the text style for a segmented control. Moshi reads it
 * from JSON using the snake_case names in the @Json annotations, and it can be passed between
 * Android components as a Parcelable. Every property defaults to null, so a missing key leaves it
 * unset, and getTextColor picks the selected or unselected text color from it.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonSegmentedControl(
    /**
     * Color of the text when the segmented control is selected.
     */
    @Json(name = "selected_text_color")
    val selectedTextColor: CommonColor? = null,
    /**
     * Color of the text when the segmented control is unselected.
     */
    @Json(name = "unselected_text_color")
    val unselectedTextColor: CommonColor? = null,
    /**
     * Color of the background when the segmented control is selected.
     */
    @Json(name = "selected_background_color")
    val selectedBackgroundColor: CommonColor? = null,
    /**
     * Color of the background when the segmented control is not selected.
     */
    @Json(name = "unselected_background_color")
    val unselectedBackgroundColor: CommonColor? = null,
    /**
     * Text style for the segmented control.
     */
    @Json(name = "text_style")
    val textStyle: CommonTextStyle? = null
) : Parcelable
