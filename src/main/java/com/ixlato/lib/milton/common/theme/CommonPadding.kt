/*
 * Holds optional per-edge padding in dp read from JSON; a missing edge becomes zero when it is
 * converted to Compose padding.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonPadding(
    @Json(name = "start")
    val start: Int? = null,
    @Json(name = "end")
    val end: Int? = null,
    @Json(name = "bottom")
    val bottom: Int? = null,
    @Json(name = "top")
    val top: Int? = null
) : Parcelable {
    constructor(all: Int): this(all, all, all, all)
    /**
     * Horizontal sets start and end, and vertical sets top and bottom, so (8, 4) gives start=8,
     * end=8, top=4, bottom=4.
     */
    constructor(horizontal: Int?, vertical: Int?): this(horizontal, horizontal, vertical, vertical)
}
