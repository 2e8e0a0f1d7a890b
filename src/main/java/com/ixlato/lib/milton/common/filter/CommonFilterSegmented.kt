/*
 * Describes a segmented-control filter read from JSON by Moshi: its param key, header, selectable
 * values and style. The single param becomes its only filter key, and rendering goes to
 * CommonFilterSegmentedView with the current selections and the update callback.
 */
package com.ixlato.lib.milton.common.filter

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSegmentedControl
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonFilterSegmented(
    @Json(name = "type")
    private val type: String? = null,
    @Json(name = "param")
    private val _param: String? = null,
    @Json(name = "header")
    val header: CommonText? = null,
    @Json(name = "values")
    val values: List<CommonFilterValue>? = null,
    @Json(name = "segmented_control_style")
    val segmentedControlStyle: CommonSegmentedControl? = null
) : CommonFilterItem, Parcelable {

    /**
     * Built once in the constructor, so Parcelize rebuilds it from _param on unparceling. A
     * missing param yields one empty-string key, never an empty list.
     */
    @IgnoredOnParcel
    override val filterKeys: List<String> = listOf(_param ?: "")

    @Composable
    override fun createComposable(modifier: Modifier, selectedFilters: Set<FilterParamValue>, onFilterUpdated: (selectedFilter: FilterParamValue) -> Unit, onNestedFilterClick: ((filter: CommonFilter) -> Unit)?) {
        // onNestedFilterClick is not passed on, so this view never raises nested-filter clicks.
        CommonFilterSegmentedView(modifier = modifier, segmented = this, selectedFilters = selectedFilters, onFilterUpdated = onFilterUpdated)
    }

    companion object {
        const val TYPE = "segmented"
    }
}
