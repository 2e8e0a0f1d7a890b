/*
 * Supplies chip content that shows a local drawable resource instead of a downloaded icon. Being
 * private, it can only be used within this file.
 */
package com.ixlato.lib.milton.compose

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

internal class PreviewOnlyChipContent(@DrawableRes val drawableId: Int) : ChipContent {
    /**
     * ComposableNaming is suppressed because ChipContent fixes the lowercase name. chipColors and
     * isSelected are ignored, so no tint is applied.
     */
    @SuppressLint("ComposableNaming")
    @Composable
    override fun toCompose(modifier: Modifier, chipColors: ChipColors, isSelected: Boolean) =
        Image(
            painter = painterResource(drawableId),
            contentDescription = "Plain Image composable for testing",
            modifier = modifier
        )
}
