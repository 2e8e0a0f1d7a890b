/*
 * Describes a segmented-control filter read from JSON by Moshi: its param key, header, selectable
 * values and style. The single param becomes its only filter key, and rendering goes to
 * CommonFilterSegmentedView with the current selections and the update callback.
 *
 * Draws a segmented filter control for a single filter key: a header, then a row of equal-width
 * buttons, one for each entry in segmented.values. The current choice is found by matching that
 * key in selectedFilters, and it decides each button's background and text color. A tap does not
 * change any local state. It reports a FilterParamString through onFilterUpdated, and the caller
 * redraws the control with the updated set.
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.getTextColor
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import timber.log.Timber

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

@Composable
fun CommonFilterSegmentedView(modifier: Modifier,
                              segmented: CommonFilterSegmented,
                              selectedFilters: Set<FilterParamValue>,
                              onFilterUpdated: (FilterParamValue) -> Unit) {
    Column(modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        CommonFilterSelectHeaderView(Modifier.fillMaxWidth(), segmented.header, false)

        // Only the first filter key is used. When there are no keys, the function logs the problem
        // and carries on with an empty key.
        val filterKey = segmented.filterKeys.firstOrNull() ?: run {
            Timber.d("Error: Unexpected filter key")
            ""
        }
        // Only the first selected filter with this key counts. If there is none, every segment is
        // drawn as unselected.
        val selectedFilter = selectedFilters.firstOrNull { it.key == filterKey  }
        // This is built from the caller's modifier rather than a fresh Modifier, so whatever the
        // caller applied to the column is applied again to the row.
        val segmentedControlModifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CommonSize.large)

        Row(modifier = segmentedControlModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top){
            // When values is null, no buttons are drawn, and only the header shows.
            segmented.values?.forEachIndexed { index, filterValue ->
                val isFilterSelected = selectedFilter?.value == filterValue.value
                val segmentedControlStyle = segmented.segmentedControlStyle

                // Falls back to the theme's primary color when the style gives none
                val buttonBackgroundColor: Color? = if (isFilterSelected) {
                    segmentedControlStyle?.selectedBackgroundColor?.getColorCompose()
                } else {
                    segmentedControlStyle?.unselectedBackgroundColor?.getColorCompose()
                }
                val buttonModifier = Modifier
                    .weight(1f, true)

                // The disabled background reuses the unselected color and otherwise falls back to
                // Material's usual 12% onSurface over surface.
                val onFilterUpdatedBackgroundColor = segmentedControlStyle?.unselectedBackgroundColor?.getColorCompose()
                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = buttonBackgroundColor ?: MaterialTheme.colors.primary,
                    disabledBackgroundColor = onFilterUpdatedBackgroundColor ?: MaterialTheme.colors.onSurface.copy(alpha = 0.12f).compositeOver(MaterialTheme.colors.surface))

                // Tapping the selected segment clears the filter; otherwise it selects this value
                val callback = remember(onFilterUpdated, isFilterSelected, filterValue, filterKey) {
                    {
                        // Suppose "a" is selected. Tapping "a" sends (key, null), and tapping "b"
                        // sends (key, "b"). An entry whose value is null sends an empty string.
                        val filterParam = FilterParamString(filterKey, if (isFilterSelected) null else filterValue.value ?: "" )
                        onFilterUpdated(filterParam)
                    }
                }
                Button(
                    onClick = callback,
                    modifier = buttonModifier,
                    colors = buttonColors,
                ) {
                    Text(
                        text = filterValue.display ?: "",
                        modifier = Modifier.addSemanticsTestTag(filterValue.display),
                        color = segmentedControlStyle?.getTextColor(isFilterSelected) ?: Color.Unspecified,
                        style = segmentedControlStyle?.textStyle.toStyle()
                    )
                }
                // The spacer goes only between segments. With three values, spacers follow indices
                // 0 and 1. The !! cannot fail here, because this code runs only inside the
                // non-null forEachIndexed.
                if (segmented.values!!.size - 1 != index) {
                    Box(modifier = Modifier.width(CommonSize.default))
                }
            }
        }
    }
}
