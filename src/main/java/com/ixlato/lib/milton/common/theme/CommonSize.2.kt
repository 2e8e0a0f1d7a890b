/*
 * Supplies list padding built from CommonSize values, as PaddingValues for list content or as a
 * Modifier that pads one item.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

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
