/*
 * Compose views shared by the filter types: the header row above a filter (with optional lines
 * above and below it, and a chevron when it opens a nested filter), and the single-select list,
 * where tapping a value makes it the only selection for the filter's key.
 */
package com.ixlato.lib.milton.common.filter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString

/**
 * Header for the filter views. The optional lines and the chevron only decorate it; the row itself
 * has no click handler, so any tap handling belongs to the caller's modifier.
 */
@Composable
fun CommonFilterSelectHeaderView(
    modifier: Modifier = Modifier,
    header: CommonText?,
    showHeaderLines: Boolean = false,
    isClickable: Boolean = false,
) {
    // A missing header draws nothing at all, not even the lines.
    if (header == null) return
    Column(modifier = modifier) {
        if (showHeaderLines) Divider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted box fills the width left over, which pins the chevron to the end even
            // when the header text is short.
            Box(modifier = Modifier.weight(1f)) {
                header.toCompose()
            }
            if (isClickable) {
                // No content description, so accessibility services treat the chevron as
                // decoration.
                Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null)
            }
        }
        if (showHeaderLines) Divider()
    }
}

/**
 * Keeps no selection of its own. The selection is read from selectedFilters on every composition,
 * so a tap only shows up once the caller has fed the updated set back in.
 */
@Composable
fun CommonFilterSingleSelectView(
    modifier: Modifier,
    singleSelect: CommonFilterSingleSelect,
    selectedFilters: Set<FilterParamValue>,
    onFilterUpdated: (FilterParamValue) -> Unit,
) {
    // Only the first filter key is used; any other keys are ignored.
    val filterKey = singleSelect.filterKeys.firstOrNull().orEmpty()
    // The selection is the value of the first selected filter with this key, and only when that
    // value is a String. For example, selectedFilters holding key "sort" with value "price" gives
    // selectedValue "price"; any other value type counts as no selection.
    val selectedValue = selectedFilters.firstOrNull { it.key == filterKey }?.value as? String
    val selectedColor = singleSelect.accentColor?.getColorCompose() ?: MaterialTheme.colors.primary
    // Both text styles are resolved once, outside the loop over the values.
    val textStyleSelected = singleSelect.textStyleSelected.toStyle()
    val textStyleUnselected = singleSelect.textStyleUnselected.toStyle()
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        // Always shown with lines and never with a chevron.
        CommonFilterSelectHeaderView(Modifier.fillMaxWidth(), singleSelect.header, true)
        singleSelect.values?.forEach { value ->
            val isSelected = value.value != null && value.value == selectedValue
            // The row and the radio button share this one callback. Tapping the value that is
            // already selected sends it again, because nothing here filters that out.
            val onClick = { onFilterUpdated(FilterParamString(filterKey, value.value)) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(CommonSize.large),
                horizontalArrangement = Arrangement.spacedBy(CommonSize.large),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The test tag is "true" or "false", so UI tests can find the selected button.
                RadioButton(
                    modifier = Modifier.addSemanticsTestTag(isSelected.toString()),
                    selected = isSelected,
                    onClick = onClick,
                    colors = RadioButtonDefaults.colors(selectedColor = selectedColor),
                )
                Text(
                    modifier = Modifier.addSemanticsTestTag(value.display),
                    text = value.display.orEmpty(),
                    style = if (isSelected) textStyleSelected else textStyleUnselected,
                )
            }
        }
    }
}
