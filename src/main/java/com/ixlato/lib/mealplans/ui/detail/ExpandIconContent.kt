/*
 * Draws a Material ExpandMore icon, padded by CommonSize.default and tinted primaryVariant, turned
 * to the angle given at construction.
 */
package com.ixlato.lib.mealplans.ui.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

import com.ixlato.lib.milton.common.theme.CommonSize

// Expand/collapse chevron whose rotation animates towards the given angle.
internal class ExpandIconContent(
    private val expandIconRotation: Float
) {

    /**
     * animateFloatAsState keeps its value across recompositions at the same call site, so a new
     * rotation, such as 0f to 180f, glides from the current angle instead of jumping.
     */
    @Composable
    operator fun invoke() {
        // A null contentDescription marks the icon as decorative for accessibility services.
        Icon(
            imageVector = Icons.Default.ExpandMore,
            contentDescription = null,
            modifier = Modifier
                .padding(CommonSize.default)
                .rotate(animateFloatAsState(targetValue = expandIconRotation).value),
            tint = MaterialTheme.colors.primaryVariant
        )
    }
}
