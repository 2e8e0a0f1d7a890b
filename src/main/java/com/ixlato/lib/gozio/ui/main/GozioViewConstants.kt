/*
 * Shared bottom-sheet shape with top corners rounded five percent and square bottom corners.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.foundation.shape.RoundedCornerShape

object GozioViewConstants {
    val bottomSheetShape = RoundedCornerShape(topStartPercent = 5, topEndPercent = 5)
}
