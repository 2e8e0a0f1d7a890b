/*
 * Shows the start label from the path screen strings as text within a row.
 */
package com.ixlato.lib.wayfinding.ui.path

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun RowScope.WayfindingInstructionsButtonText(
    screenStrings: WayfindingPathViewModel.State.ScreenStrings,
) {
    // A null start string falls back to the platform's OK string, so a missing label still shows
    // text.
    Text(text = screenStrings.start ?: stringResource(id = android.R.string.ok))
}
