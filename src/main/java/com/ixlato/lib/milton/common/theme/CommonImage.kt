/*
 * Describes a remotely configured image read from JSON by Moshi and passed between components as a
 * Parcelable. Callers get the URL for the current theme from getImageUrl. The contentScale
 * property is computed from the raw content_scale string when the object is built.
 */
package com.ixlato.lib.milton.common.theme

import android.content.Context
import android.os.Parcelable
import androidx.compose.ui.layout.ContentScale
import com.ixlato.lib.milton.common.isDarkMode
import com.ixlato.lib.milton.parseContentScale
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonImage(
    @Json(name = "light") val _light: String? = null,
    @Json(name = "dark") val _dark: String? = null,
    @Json(name = "tint_color")
    val tint: CommonColor? = null,
    @Json(name = "content_scale") private val _contentScale: String? = null,
    @Json(name = "aspect_ratio") val aspectRatio: String? = null
) : Parcelable {

    /**
     * Uses one URL for both the light and dark variants, so getImageUrl returns it in either
     * theme; aspectRatio stays null.
     */
    constructor(image: String?, tint: CommonColor? = null, contentScale: String? = null) : this(
        image,
        image,
        tint,
        contentScale,
        null
    )

    // Prefers the variant matching the current theme, falling back to the other one.
    fun getImageUrl(context: Context): String {
        // If both variants are null, the result is an empty string, never null.
        return if (context.isDarkMode()) {
            _dark ?: _light
        } else {
            _light ?: _dark
        }.orEmpty()
    }

    /**
     * This value is left out of the parcel, so the delegate rebuilds it from _contentScale after
     * unparceling.
     */
    @IgnoredOnParcel
    val contentScale: ContentScale by parseContentScale(_contentScale)

    companion object {
        // Fit scales the image to lie inside its bounds while keeping its aspect ratio.
        val DEFAULT_IMAGE_CONTENT_SCALE: ContentScale = ContentScale.Fit
    }
}
