/*
 * Parcelable pairing of a filter definition with its chosen values, letting both travel together
 * through Android parcels.
 */
package com.ixlato.lib.blog.ui.filter

import android.os.Parcelable
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import kotlinx.parcelize.Parcelize

@Parcelize
data class NestedFilterParams(
    val commonFilter: CommonFilter,
    val selectedFilters: Set<FilterParamValue>
) : Parcelable
