/*
 * Holds the nine colors a day chip needs: border, fill and text for each of its intro, selected
 * and unselected states. Instances are built by DayDefaults.colors, which fills in theme-based
 * values for any that the caller leaves out.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

@Stable
internal class DayColors(
    introBorderColor: Color,
    introFillColor: Color,
    introTextColor: Color,
    selectedDayBorderColor: Color,
    selectedDayFillColor: Color,
    selectedDayTextColor: Color,
    unselectedDayBorderColor: Color,
    unselectedDayFillColor: Color,
    unselectedDayTextColor: Color
) {
    /**
     * Each constructor argument is copied into a public read-only property. None has a setter, so
     * a change of colors needs a new instance.
     */
    val introBorderColor = introBorderColor
    val introFillColor = introFillColor
    val introTextColor = introTextColor
    val selectedDayBorderColor = selectedDayBorderColor
    val selectedDayFillColor = selectedDayFillColor
    val selectedDayTextColor = selectedDayTextColor
    val unselectedDayBorderColor = unselectedDayBorderColor
    val unselectedDayFillColor = unselectedDayFillColor
    val unselectedDayTextColor = unselectedDayTextColor
}
