package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R

/**
 * A standard icon button for clicking to open a menu
 * @param onClick - function to run when button is clicked
 * @param modifier - Modifier to apply to this button
 */
@Composable
fun CoreMenuIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The menu label describes the icon, and the hint becomes the click-action label. Screen
    // readers can then say what activating the button does as well as what it is.
    CoreIconButton(
        onClick = onClick,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_header_menu_accessibility_label),
        labelText = stringResource(R.string.wp_header_menu_accessibility_hint),
        imageVector = Icons.Default.Menu,
    )
}
