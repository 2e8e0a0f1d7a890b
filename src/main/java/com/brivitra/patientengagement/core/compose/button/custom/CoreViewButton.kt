package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * A button with a transparent background
 *
 * @param onClick - function to call when the button is clicked
 * @param modifier - Modifier to apply to the button
 * @param elevation - elevation of the button
 * @param shape - shape of the button
 * @param content - the content inside the button. Gives scope access for modifiers
 */
@Composable
fun CoreViewButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = MaterialTheme.shapes.medium,
    content: @Composable RowScope.() -> Unit,
) {
    // Only the background color is overridden to transparent; the content color and the disabled
    // colors keep the Material defaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        ),
        shape = shape,
        content = content
    )
}
