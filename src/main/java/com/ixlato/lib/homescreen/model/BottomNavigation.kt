/*
 * Holds the parsed bottom navigation colors and tabs, and turns them into Compose colors during
 * composition. A configured color always wins. Otherwise a theme color is chosen by whether the
 * background resolves to exactly white, which decides between light and dark contrast.
 */
package com.ixlato.lib.homescreen.model

import android.os.Parcelable
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.contentColorFor
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class BottomNavigation(
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "selected_color")
    val selectedColor: CommonColor? = null,
    @Json(name = "unselected_color")
    val unselectedColor: CommonColor? = null,
    @Json(name = "items")
    val items: List<BottomTabItem>? = null
) : Parcelable

val BottomNavigation.isLightBackgroundColor: Boolean
    /**
     * The check is exact equality, so only pure white counts as light and any off-white background
     * takes the dark branch.
     */
    @Composable get() = getBackgroundColor() == Color.White

@Composable
fun BottomNavigation.getBackgroundColor() = backgroundColor?.getColorCompose() ?: MaterialTheme.colors.primary

@Composable
fun BottomNavigation.getSelectorColor() = if (isLightBackgroundColor) {
    LocalContentColor.current
} else {
    contentColorFor(MaterialTheme.colors.primarySurface)
}

@Composable
fun BottomNavigation.getColor(isSelected: Boolean): Color {
    // Example: an unselected tab with no unselected color on a white background gets onSurface at
    // half alpha, while a selected tab on the primary background gets onPrimary.
    return (if (isSelected) {
        selectedColor?.getColorCompose()
    } else {
        unselectedColor?.getColorCompose()
    }) ?: run {
        // Fallback colors are only resolved when no explicit color is configured
        if (isSelected) {
            if (isLightBackgroundColor) MaterialTheme.colors.onSurface else MaterialTheme.colors.onPrimary
        } else {
            (if (isLightBackgroundColor) MaterialTheme.colors.onSurface else MaterialTheme.colors.onPrimary).copy(alpha = 0.5f)
        }
    }
}
