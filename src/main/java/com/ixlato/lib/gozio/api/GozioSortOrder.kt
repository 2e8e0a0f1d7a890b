/*
 * Maps the "order" filter parameter to a sort order.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString

enum class GozioSortOrder(val filterValue: String) {
    ALPHABETICAL("a_z"),
    DISTANCE("distance");

    companion object {
        const val KEY = "order"
        /**
         * The default filter set holds one order=distance parameter.
         */
        val DEFAULT = setOf(FilterParamString(KEY, DISTANCE.filterValue))
        fun parseFromFilter(filter: FilterParamValue?): GozioSortOrder {
            // Only "a_z" selects ALPHABETICAL. A null filter, a null value or any other text gives
            // DISTANCE.
            return when (filter?.value) {
                ALPHABETICAL.filterValue -> ALPHABETICAL
                else -> DISTANCE
            }
        }
    }
}
