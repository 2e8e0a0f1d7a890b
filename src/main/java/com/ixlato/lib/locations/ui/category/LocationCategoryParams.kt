/*
 * Holds a parcelable location category and turns it into a search filter, so that the category's
 * filter can be removed from a set of filters.
 */
package com.ixlato.lib.locations.ui.category

import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationCategoryParams(
    val id: String,
    val name: String?
) : Parcelable {
    companion object {
        const val API_VALUE = "location_type_id"
    }
}

fun LocationCategoryParams.toSearchParam(): FilterParamValue =
    id.toParamWithKey(LocationCategoryParams.API_VALUE)

/**
 * Returns a new set and leaves the receiver untouched; with null params or a null filter, the
 * result is an equal copy.
 */
fun Set<FilterParamValue>.withoutCategoryParams(params: LocationCategoryParams?): Set<FilterParamValue> =
    toMutableSet().apply {
        params?.toSearchParam()?.let { param ->
            remove(param)
        }
    }
