/*
 * Carries the chosen filter values, feed type and default flag as a Parcelable for Android
 * bundles.
 */
package com.ixlato.lib.milton.common.filter

import android.os.Parcelable

import com.ixlato.lib.milton.paramvalue.FilterParamValue

import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonFilterResult(
    val selectedFilters: Set<FilterParamValue>,
    val feedType: String = "",
    val isDefaultValue: Boolean = false
): Parcelable
