/*
 * Holds an optional width and height read from JSON, parcelable so it can be passed between
 * components.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonRemoteSize(
    @Json(name = "width")
    val width: Int? = null,
    @Json(name = "height")
    val height: Int? = null
) : Parcelable {

    /**
     * The output has no space after the comma.
     */
    override fun toString(): String {
        return "CommonRemoteSize(width=$width,height=$height)"
    }

    companion object {
        const val FILL = -1
    }
}
