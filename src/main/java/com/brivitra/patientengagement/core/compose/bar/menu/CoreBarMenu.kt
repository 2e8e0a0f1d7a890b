package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemLogOut
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemSwitchOrganizations
import com.brivitra.patientengagement.core.compose.button.icon.CoreMenuIconButton

/**
 * A material menu with items for common actions involving the application bar.
 */
@Composable
public fun CoreBarMenu(modifier: Modifier = Modifier) {
    // Each item gets the same collapse callback, so choosing any of them closes the menu before or
    // after it navigates.
    CoreBarMenu(modifier = modifier) {
        CoreBarMenuItemAppPreferences(onDismiss = it)
        CoreBarMenuItemSwitchOrganizations(onDismiss = it)
        CoreBarMenuItemLogOut(onDismiss = it)
    }
}

/**
 * @param modifier A modifier to apply to the menu's trigger element.
 * @param menuItems The content of the menu. Items within this group will be
 * arranged in a [Column][androidx.compose.foundation.layout.Column].
 * They receive a callback that collapses the menu.
 */
@Composable
public fun CoreBarMenu(modifier: Modifier = Modifier, menuItems: @Composable ColumnScope.(() -> Unit) -> Unit) {
    // Remembered so the open state survives recomposition; the menu starts collapsed.
    var isExpanded by remember { mutableStateOf(false) }

    // One lambda serves both the dismiss request and the items, so tapping outside and picking an
    // item close the menu the same way.
    val collapseMenu = { isExpanded = false }

    // The button only opens the menu; closing is left to the dropdown's dismiss request or an
    // item.
    CoreMenuIconButton(modifier = modifier, onClick = { isExpanded = true })
    DropdownMenu(
        expanded = isExpanded,
        onDismissRequest = collapseMenu,
    ) { menuItems(collapseMenu) }
}
