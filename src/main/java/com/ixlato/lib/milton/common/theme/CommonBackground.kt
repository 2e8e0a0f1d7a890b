/*
 * Holds a Moshi-parsed background that can be passed in a Parcel; its color and image may each be
 * absent.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonBackground(
    @Json(name = "color")
    val color: CommonColor? = null,

    @Json(name = "image")
    val image: CommonImage? = null,
) : Parcelable {
    /**
     * Builds a color-only background with no image.
     */
    constructor(color: CommonColor?) : this(color = color, image = null)

    constructor(image: CommonImage?) : this(color = null, image = image)
}
