/*
 * Turns remote size values and two-dimensional alignments into Compose layout pieces. commonSize
 * builds the width modifier first and chains the height modifier onto it, so both axes end up in
 * one Modifier, while the alignment helpers pull a single axis out of an Alignment for rows or
 * columns.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// -1 fills the parent; a missing value or anything below -1 wraps the content.
fun Modifier.commonSize(size: CommonRemoteSize?): Modifier {
    // The takeIf filter turns any value below -1 into null. Width 120 gives requiredWidth(120.dp),
    // 0 gives a zero width, and -5 wraps.
    val w = when (val sw = size?.width?.takeIf { it > -2 }) {
        -1 -> fillMaxWidth()
        null -> wrapContentWidth()
        else -> requiredWidth(sw.dp)
    }
    return when (val h = size?.height?.takeIf { it > -2 }) {
        -1 -> w.fillMaxHeight()
        null -> w.wrapContentHeight()
        else -> w.requiredHeight(h.dp)
    }
}

/**
 * Only the three vertically centred alignments map; any other, such as TopStart, falls back to
 * horizontal centre.
 */
val Alignment.toHorizontal: Alignment.Horizontal
    get() = when (this) {
        Alignment.Center -> Alignment.CenterHorizontally
        Alignment.CenterStart -> Alignment.Start
        Alignment.CenterEnd -> Alignment.End
        else -> Alignment.CenterHorizontally
    }

/**
 * Only the horizontally centred alignments map; others fall back to vertical centre.
 */
fun Alignment.getToVertical(): Alignment.Vertical {
    return when (this) {
        Alignment.Center -> Alignment.CenterVertically
        Alignment.TopCenter -> Alignment.Top
        Alignment.BottomCenter -> Alignment.Bottom
        else -> Alignment.CenterVertically
    }
}
