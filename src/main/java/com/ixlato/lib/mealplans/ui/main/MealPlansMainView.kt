/*
 * Provides two composable lambdas for state edges. The closed-to-open edge draws nothing, and the
 * open-to-closed edge draws the close icon.
 */
package com.ixlato.lib.mealplans.ui.main

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.ixlato.lib.mealplans.R

/**
 * The empty body renders nothing and takes up no space.
 */
internal val LambdaClosedToOpenStateEdge: @Composable () -> Unit = { }

/**
 * A null contentDescription marks the icon as decorative, so screen readers skip it.
 */
internal val LambdaOpenToClosedStateEdge: @Composable () -> Unit = {
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.mealplans_common_ic_close),
        contentDescription = null
    )
}
