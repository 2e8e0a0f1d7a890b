/*
 * Holds the shared icon size used by wayfinding step rows.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.ui.unit.dp

internal object GozioWayfindingStepDefaults {
    val iconSize = 56.dp
}
