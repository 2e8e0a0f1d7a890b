/*
 * Draws a CommonDivider as a Box that stretches across its parent in one direction, while size
 * sets the thickness in dp in the other. It is colored through backgroundFromCommonColor and then
 * passed to commonPadding.
 */
@file:JvmName("CommonDividerKt")

package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CommonDivider.toComposeHorizontal(modifier: Modifier = Modifier) {
    // Width fills the parent and size becomes the height, so a size of 0 gives a zero-height
    // divider.
    Box(modifier = modifier
        .fillMaxWidth()
        .height(size.dp)
        .backgroundFromCommonColor(color)
        .commonPadding(padding))
}

@Composable
fun CommonDivider.toComposeVertical(modifier: Modifier = Modifier) {
    // The vertical form swaps the axes: height fills the parent and size becomes the width.
    Box(modifier = modifier
        .fillMaxHeight()
        .width(size.dp)
        .backgroundFromCommonColor(color)
        .commonPadding(padding))
}
