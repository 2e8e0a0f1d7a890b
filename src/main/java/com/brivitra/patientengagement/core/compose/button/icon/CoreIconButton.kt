package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * A base wrapper to allow a different set of parameters.
 * Specifies an IconButton wrapped with colors that match the app header bar.
 * @param onClick - function to run when button is clicked
 * @param modifier - Modifier to apply to this button
 * @param contentDescription - label of the click action for accessibility services
 * @param content - content of the button. See the Icon class for default setup
 */
@Composable
private fun BaseCoreIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String?,
    content: @Composable (iconTint: Color) -> Unit
) {
    val theme = PEThemeProvider.getCurrentTheme()
    // The semantics onClick entry only sets the label announced for the click action; with a null
    // action the IconButton's own click handling stays in effect. When contentDescription is null,
    // no custom label is added.
    IconButton(
        onClick = onClick,
        modifier = modifier.semantics { onClick(label = contentDescription, action = null) }
    ) {
        // Every icon gets the bar button branded color, so these buttons always match the header
        // bar and callers cannot pass their own tint.
        content(theme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR))
    }
}

/**
 * An icon button to be used in the app header bar.
 * Specifies an IconButton wrapped with colors that match the app header bar.
 * @param onClick - function to run when button is clicked
 * @param imageVector - icon shown on the button
 * @param modifier - Modifier to apply to this button
 * @param iconSize - size of the icon
 * @param contentDescription - content description for talkback client
 * @param labelText - label of the click action for accessibility services
 */
@Composable
fun CoreIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    iconSize: Dp = 32.dp,
    contentDescription: String,
    labelText: String? = null
) {
    // Two different strings are involved here. contentDescription names the icon itself, while
    // labelText becomes the click-action label on the button. When labelText is null, only the
    // icon description is read.
    BaseCoreIconButton(
        onClick = onClick,
        modifier = modifier,
        contentDescription = labelText
    ) { iconTint ->
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.Companion.size(iconSize),
            tint = iconTint
        )
    }
}
