/*
 * Describes a divider's color, thickness and padding as read from JSON, with thickness kept as
 * text until first use.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonDivider(
    @Json(name = "color") val color: CommonColor? = null,
    @Json(name = "size") private val _size: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
): Parcelable {
    /**
     * A null or non-numeric string gives 0, e.g. "3" gives 3 and "3px" gives 0. NONE skips
     * locking.
     */
    val size by lazy(LazyThreadSafetyMode.NONE) { _size?.toIntOrNull() ?: 0 }
}
