/*
 * Describes a multi-select filter, built from JSON through Moshi field names, that draws itself
 * through CommonFilterMultiSelectView and can be sent between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must stay in lockstep. Both walk the fields in the
 * same order, and each nullable object is preceded by an int flag of 1 or 0. The values list is
 * also preceded by its size. Adding or reordering a field means changing both sides the same way.
 *
 * Renders a header and a checkbox row per filter value, letting several values be selected under
 * one filter key. Current selection comes in as selectedFilters, and each tap reports the whole
 * new selection through onFilterUpdated as a FilterParamStringList. The caller owns the state and
 * must pass the updated set back so rows redraw. The private row composable only draws and
 * forwards clicks.
 */
package com.ixlato.lib.milton.common.filter

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.squareup.moshi.Json
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.paramvalue.impl.FilterParamStringList
import timber.log.Timber

/**
 * type and param stay private, and param reaches callers only through getFilterKeys.
 */
data class CommonFilterMultiSelect(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "param") private val param: String? = null,
    @Json(name = "header") val header: CommonText? = null,
    @Json(name = "values") val values: List<CommonFilterValue>? = null,
    @Json(name = "accent_color") val accentColor: CommonColor? = null,
    @Json(name = "value_text_style_selected") val textStyleSelected: CommonTextStyle? = null,
    @Json(name = "value_text_style_unselected") val textStyleUnselected: CommonTextStyle? = null,
) : CommonFilterItem, Parcelable {

    @Composable
    override fun createComposable(
        modifier: Modifier,
        selectedFilters: Set<FilterParamValue>,
        onFilterUpdated: (FilterParamValue) -> Unit,
        onNestedFilterClick: ((CommonFilter) -> Unit)?
    ) {
        // onNestedFilterClick is not passed on, so the view gets only the selection state and the
        // update callback.
        CommonFilterMultiSelectView(
            modifier,
            multiSelect = this,
            selectedFilters,
            onFilterUpdated
        )
    }

    override val filterKeys: List<String>
        get() {
        // Always returns exactly one key: a null param becomes an empty string, not an empty list.
            return listOf(param.orEmpty())
        }

    companion object {
        const val TYPE = "multi_select"

        @JvmField
        val CREATOR: Parcelable.Creator<CommonFilterMultiSelect> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(param)
        // A flag of 1 is followed by the object's own parcel data, while a flag of 0 is followed
        // by nothing.
        if (header != null) {
            dest.writeInt(1)
            header.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (values != null) {
            dest.writeInt(1)
            // The size lets the reader know how many entries follow. An empty list writes 1 then
            // 0, which keeps it distinct from null, which writes only 0.
            dest.writeInt(values.size)
            values.forEach { it.writeToParcel(dest, flags) }
        }
        else {
            dest.writeInt(0)
        }
        if (accentColor != null) {
            dest.writeInt(1)
            accentColor.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (textStyleSelected != null) {
            dest.writeInt(1)
            textStyleSelected.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (textStyleUnselected != null) {
            dest.writeInt(1)
            textStyleUnselected.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<CommonFilterMultiSelect> {
        override fun createFromParcel(parcel: Parcel): CommonFilterMultiSelect {
            val type = parcel.readString()
            val param = parcel.readString()
            var header: CommonText? = null
            // Any nonzero flag counts as present, and each read must match the order of the writes
            // in writeToParcel.
            if (parcel.readInt() != 0) {
                header = CommonText.CREATOR.createFromParcel(parcel)
            }
            var values: List<CommonFilterValue>? = null
            if (parcel.readInt() != 0) {
                // For example, three values arrive as 1, 3, then three CommonFilterValue payloads
                // read one after another.
                val valuesCount = parcel.readInt()
                values = mutableListOf<CommonFilterValue>().apply {
                    for (i in 0 until valuesCount) {
                        add(CommonFilterValue.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            var color: CommonColor? = null
            if (parcel.readInt() != 0) {
                color = parcelableCreator<CommonColor>().createFromParcel(parcel)
            }
            var textStyleSelected: CommonTextStyle? = null
            if (parcel.readInt() != 0) {
                textStyleSelected = parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
            }
            var textStyleUnselected: CommonTextStyle? = null
            if (parcel.readInt() != 0) {
                textStyleUnselected = parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
            }
            // The arguments are positional and follow the constructor's declaration order.
            return CommonFilterMultiSelect(type, param, header, values, color, textStyleSelected, textStyleUnselected)
        }

        override fun newArray(size: Int): Array<CommonFilterMultiSelect?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Display list of values to filter on. Allows multiple values to be selected and returns the list of selected values.
 */
@Composable
fun CommonFilterMultiSelectView(
    modifier: Modifier,
    multiSelect: CommonFilterMultiSelect,
    selectedFilters: Set<FilterParamValue>,
    onFilterUpdated: (FilterParamValue) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        CommonFilterSelectHeaderView(
            modifier = Modifier.fillMaxWidth(),
            header = multiSelect.header,
            showHeaderLines = true,
        )

        // Only the first filter key is used; with no keys it logs and uses an empty key so the
        // rows still render.
        val filterKey = multiSelect.filterKeys.firstOrNull() ?: run {
            Timber.d("Error: Unexpected filter key")
            ""
        }

        // Rebuilt from selectedFilters on every recomposition as a fresh mutable copy, so toggling
        // never alters the caller's set. With no matching entry it starts empty.
        val selectedValues: MutableSet<String> = selectedFilters
            .filterIsInstance<FilterParamStringList>()
            .find { it.key == filterKey }
            ?.value
            ?.toMutableSet()
            ?: mutableSetOf() // create new mutable set of current internal state


        // Without an accent colour, checked boxes use the theme's onPrimary colour.
        val checkedColor = multiSelect.accentColor?.getColorCompose() ?: MaterialTheme.colors.onPrimary
        val textStyleSelected = multiSelect.textStyleSelected.toStyle()
        val textStyleUnselected = multiSelect.textStyleUnselected.toStyle()
        // A null values list renders only the header.
        multiSelect.values?.forEach { value ->

            val isSelected = selectedValues.any { it == value.value }

            MultiSelectItemView(
                value = value,
                isSelected = isSelected,
                selectedColor = checkedColor,
                textStyleSelected = textStyleSelected,
                textStyleUnselected = textStyleUnselected,
            ) {

                // isSelected was captured when this row was composed, so the click flips that
                // state: a selected value is removed and an unselected one added.
                if (isSelected) {
                    selectedValues.remove(value.value)
                } else {
                    // A value with a null string is stored as an empty string.
                    selectedValues.add(value.value ?: "")
                }

                // Sends the full selection sorted, or an empty list when nothing is left. With "b"
                // selected, tapping "a" reports ["a", "b"].
                onFilterUpdated(
                    FilterParamStringList(
                        _key = filterKey,
                        _value = selectedValues
                            .takeIf { it.isNotEmpty() }
                            ?.sorted()
                            .orEmpty(),
                    )
                )
            }
        }
    }
}

/**
 * One full-width row whose whole area, checkbox included, runs the same onClick.
 */
@Composable
private fun MultiSelectItemView(
    modifier: Modifier = Modifier,
    value: CommonFilterValue,
    isSelected: Boolean,
    selectedColor: Color,
    textStyleSelected: TextStyle,
    textStyleUnselected: TextStyle,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)

    ) {
        Row(
            modifier = Modifier
                .padding(CommonSize.large)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonSize.large),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // The checkbox ignores the new checked value it receives and just calls onClick. Its
            // test tag is "true" or "false" to match the state.
            Checkbox(
                modifier = Modifier.addSemanticsTestTag(isSelected.toString()),
                checked = isSelected,
                onCheckedChange = { onClick() },
                colors = CheckboxDefaults.colors(checkedColor = selectedColor),
            )

            // Selected rows use the selected text style. The test tag is the raw display text, and
            // a null display text shows as empty.
            Text(
                modifier = Modifier.addSemanticsTestTag(value.display),
                text = value.display.orEmpty(),
                style = if (isSelected) textStyleSelected else textStyleUnselected,
            )
        }
    }
}
