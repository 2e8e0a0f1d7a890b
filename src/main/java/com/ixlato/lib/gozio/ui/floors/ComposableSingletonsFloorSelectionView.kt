/*
 * Holds a reusable composable that draws the filled Cancel icon tinted gray, with a null content
 * description so accessibility services skip it.
 */
package com.ixlato.lib.gozio.ui.floors

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

internal val `lambda-1`: @Composable () -> Unit = {
    Image(
        contentDescription = null,
        imageVector = Icons.Filled.Cancel,
        colorFilter = ColorFilter.tint(Color.Gray)
    )
}
