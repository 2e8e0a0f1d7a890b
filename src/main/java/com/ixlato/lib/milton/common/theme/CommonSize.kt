/*
 * Holds the shared dp spacing and sizing constants for padding, dividers, icons and touch targets
 * across the theme.
 * defaultPaddingList and listItemPadding build list padding from these sizes.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Some values are equal, such as dialogHorizontal and icon at 24 dp or xLarge and touchTargetSmall
 * at 32 dp. Each is its own property, so changing one leaves the other unchanged.
 */
object CommonSize {

    /** Use this when you want something not to inherit the global padding. */
    val zero = 0.dp

    /** Dividing line that can be used between lines. */
    val divider = 1.dp

    /** Used for spacing between items that need to appear closer together. Ex: separator */
    val micro = 2.dp

    /** Increased spacing for lists between inline items. */
    val small = 4.dp

    /** Default padding. */
    val default = 8.dp

    /** Default padding for CommonViewBuilder. */
    val large = 16.dp

    /** Default padding for CommonDialogBuilder */
    val dialogHorizontal = 24.dp

    /** Icon size. */
    val icon = 24.dp

    /** Default padding in CommonDialogBuilder for body */
    val xLarge = 32.dp

    /** Text size of large titles. */
    val titleLarge = 22.sp

    /** Small size for a touch target. ex: IconButton */
    val touchTargetSmall = 32.dp

    /** Default size for a touch target. ex: IconButton */
    val touchTarget = 48.dp
}

fun defaultPaddingList(
    horizontal: Dp = CommonSize.large,
    vertical: Dp = CommonSize.default
) = PaddingValues(
    start = horizontal,
    top = vertical,
    end = horizontal,
    bottom = vertical
)

/**
 * Same large inset on every side, with no parameters.
 */
fun Modifier.listItemPadding(): Modifier = this.padding(
    PaddingValues(
        start = CommonSize.large,
        top = CommonSize.large,
        end = CommonSize.large,
        bottom = CommonSize.large
    )
)
