/*
 * Builds DayColors with theme-aware defaults, so callers override only the colors they need. Some
 * defaults are chained to earlier parameters: intro fill follows intro border, and selected fill
 * follows selected border. Overriding a border therefore also recolors its fill unless the fill is
 * passed as well.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object DayDefaults {

    @Composable
    fun colors(
        introBorderColor: Color = dayIntroColor,
        introFillColor: Color = introBorderColor,
        introTextColor: Color = dayUnselectedTextColor,
        selectedDayBorderColor: Color = MaterialTheme.colors.primaryVariant,
        selectedDayFillColor: Color = selectedDayBorderColor,
        selectedDayTextColor: Color = MaterialTheme.colors.onPrimary,
        unselectedDayBorderColor: Color = dayUnselectedBorderColor,
        unselectedDayFillColor: Color = Color.Transparent,
        unselectedDayTextColor: Color = dayUnselectedTextColor
    ) = DayColors(
        introBorderColor = introBorderColor,
        introFillColor = introFillColor,
        introTextColor = introTextColor,
        selectedDayBorderColor = selectedDayBorderColor,
        selectedDayFillColor = selectedDayFillColor,
        selectedDayTextColor = selectedDayTextColor,
        unselectedDayBorderColor = unselectedDayBorderColor,
        unselectedDayFillColor = unselectedDayFillColor,
        unselectedDayTextColor = unselectedDayTextColor
    )
}
