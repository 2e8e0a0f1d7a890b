/*
 * Holds search appearance settings read from JSON by Moshi and passed between components as a
 * Parcelable.
 */
package com.ixlato.lib.milton.common.search

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode
import kotlin.collections.filterNotNull

@Parcelize
data class CommonSearchStyle(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "fields") private val _fields: List<CommonSearchField>? = null,
) : Parcelable {
    /**
     * Computed once from the raw list with null entries dropped; stays null when the list is
     * absent.
     */
    @IgnoredOnParcel
    val fields by lazy(LazyThreadSafetyMode.NONE) { _fields?.filterNotNull() }
}
