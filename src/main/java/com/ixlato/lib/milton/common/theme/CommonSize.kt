/*
 * Holds the shared dp spacing and sizing constants for padding, dividers, icons and touch targets
 * across the theme.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.unit.dp

/**
 * Some values are equal, such as DialogHorizontal and Icon at 24 dp or XLarge and TouchTargetSmall
 * at 32 dp. Each is its own property, so changing one leaves the other unchanged.
 */
object CommonSize {

    /** Use this when you want something not to inherit the global padding. */
    val Zero = 0.dp

    /** Dividing line that can be used between lines. */
    val Divider = 1.dp

    /** Used for spacing between items that need to appear closer together. Ex: separator */
    val Micro = 2.dp

    /** Increased spacing for lists between inline items. */
    val Small = 4.dp

    /** Default padding. */
    val Default = 8.dp

    /** Default padding for CommonViewBuilder. */
    val Large = 16.dp

    /** Default padding for CommonDialogBuilder */
    val DialogHorizontal = 24.dp

    /** Icon size. */
    val Icon = 24.dp

    /** Default padding in CommonDialogBuilder for body */
    val XLarge = 32.dp

    /** Small size for a touch target. ex: IconButton */
    val TouchTargetSmall = 32.dp

    /** Default size for a touch target. ex: IconButton */
    val TouchTarget = 48.dp
}
