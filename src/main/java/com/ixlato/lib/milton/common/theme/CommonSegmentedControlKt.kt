/*
 * Picks a segmented control's selected or unselected text color as a Compose Color, giving null
 * when the control or that color is missing.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CommonSegmentedControl?.getTextColor(
    isSelected: Boolean
): Color? {
    val control = this
    return if (isSelected) {
        control?.selectedTextColor?.getColorCompose()
    } else {
        control?.unselectedTextColor?.getColorCompose()
    }
}
