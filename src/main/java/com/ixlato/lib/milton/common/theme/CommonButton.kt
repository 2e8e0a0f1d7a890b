/*
 * Describes a Moshi-parsed button that can be passed in a Parcel. Its shape becomes a Compose
 * Shape at construction, and its raw type string becomes a Type on first read. Neither derived
 * value is parceled; both are rebuilt from the stored fields.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import androidx.compose.ui.graphics.Shape
import com.ixlato.lib.common.action.CommonAction
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonButton(
    @Json(name = "text") val text: CommonText? = null,
    @Json(name = "color") val color: CommonColor? = null,
    @Json(name = "type") val _type: String? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "icon_start") val iconStart: CommonImage? = null,
    @Json(name = "icon_end") val iconEnd: CommonImage? = null,
    @Json(name = "shape") private val shape: CommonShape? = null,
) : Parcelable {
    @IgnoredOnParcel
    val buttonShape: Shape? = shape?.toRoundedCornerShape()

    @IgnoredOnParcel
    val type: Type by lazy(LazyThreadSafetyMode.NONE) {
        when (_type) {
            "TEXT".lowercase() -> {
                Type.TEXT
            }
            "SOLID".lowercase() -> {
                Type.SOLID
            }
            "OUTLINE".lowercase() -> {
                Type.OUTLINE
            }
            else -> {
                Type.SOLID
            }
        }
    }

    enum class Type {
        TEXT,
        SOLID,
        OUTLINE
    }
}
