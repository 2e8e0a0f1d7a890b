/*
 * Shows a drawable with no content description, so accessibility services treat it as decorative.
 * The image is kept square, sized from height constraints first, and then inset by 20dp at the top
 * and 30dp at the bottom inside that square.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun BasicHeaderImageView(@DrawableRes imageResId: Int) {
    Image(
        painter = painterResource(id = imageResId),
        contentDescription = null,
        modifier = Modifier
            .aspectRatio(1f, matchHeightConstraintsFirst = true)
            .padding(top = 20.dp, bottom = 30.dp)
    )
}
