/*
 * Describes a text field's look and input as decoded from JSON by Moshi, and parcels it for
 * Android; the raw type strings are resolved into a Style and an input type, with a default when a
 * string is not recognized.
 */
package com.ixlato.lib.milton.common.textfield

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

@Parcelize
data class CommonTextField constructor(
    @Json(name = "type")
    private val _type: String? = null,
    @Json(name = "placeholder")
    val placeholder: String? = null,
    @Json(name = "accent_color")
    val accentColor: CommonColor? = null,
    @Json(name = "input_type")
    private val _inputType: String? = null,
    @Json(name = "limit")
    val limit: Int? = null
) : Parcelable {

    /**
     * Not parcelled; it is rebuilt from _type whenever the object is constructed, so a null or
     * unknown key such as "box" yields RoundBox and a debug log.
     */
    @IgnoredOnParcel
    val style = Style.values().firstOrNull { it.apiKey == _type }
        ?: Style.RoundBox.also {
            Timber.d("Error with common text field style $_type, defaulting to Round Box")
        }

    @IgnoredOnParcel
    val inputType = CommonTextFieldInputType.getType(_inputType)

    enum class Style(val apiKey: String) {
        RoundBox("round_box");
    }

    companion object {

        private const val STYLE_ROUND_BOX = "round_box"

    }
}
