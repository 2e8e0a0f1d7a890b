/*
 * Describes per-corner radii that Moshi reads from JSON and that can be passed as a Parcelable.
 * toRoundedCornerShape turns them into a Compose shape and uses defaultRadius for any corner left
 * null.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonShape(
    /**
     * Radius to round the corner at the top-left corner.
     */
    @Json(name = "top_start")
    val topStart: Int? = null,
    /**
     * Radius to round the corner at the top-right corner.
     */
    @Json(name = "top_end")
    val topEnd: Int? = null,
    /**
     * Radius to round the corner at the bottom-right corner.
     */
    @Json(name = "bottom_end")
    val bottomEnd: Int? = null,
    /**
     * Radius to round the corner at the bottom-left corner.
     */
    @Json(name = "bottom_start")
    val bottomStart: Int? = null
) : Parcelable {

    /**
     * The no-argument constructor sets all four corners to defaultRadius, so DEFAULT rounds each
     * corner by 4 dp. The primary constructor's defaults leave them null, which
     * toRoundedCornerShape also renders as 4 dp.
     */
    constructor() : this(defaultRadius, defaultRadius, defaultRadius, defaultRadius)

    companion object {

        /**
         * Default shape when none is provided.
         */
        val DEFAULT = CommonShape()

        // This is the shared fallback radius, read by both the no-argument constructor and
        // toRoundedCornerShape.
        const val defaultRadius = 4
    }
}
