/*
 * Renders a header and a checkbox row per filter value, letting several values be selected under
 * one filter key. Current selection comes in as selectedFilters, and each tap reports the whole
 * new selection through onFilterUpdated as a FilterParamStringList. The caller owns the state and
 * must pass the updated set back so rows redraw. The private row composable only draws and
 * forwards clicks.
 */
package com.ixlato.lib.milton.common.filter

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamStringList
import timber.log.Timber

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
