package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R

/**
 * A standard icon button for clicking to close the current content
 * @param closeAction - function to run when button is clicked
 * @param modifier - Modifier to apply to this button
 */
@Composable
fun CoreCloseIconButton(
    closeAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The close action supplies only an icon description and leaves labelText null, so no custom
    // click label is announced.
    CoreIconButton(
        onClick = closeAction,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_core_mychartweb_close),
        imageVector = Icons.Default.Close
    )
}
