/*
 * Lays out two vertical stacks of map icons, pinned to the top-left and top-right corners of a
 * full-size box, and reports each tap by the tapped icon's type. Both columns use one shared
 * modifier and the same padding rule. Icons with no visible text get the fixed 12.dp inner
 * padding, and icons with text get CommonSize.default.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * Also the default iconSize, so a column's width and each icon's square slot are the same size
 * unless the caller overrides it.
 */
private val GozioMapIconColumnWidth = 72.dp
private val GozioMapIconPaddingWithText = CommonSize.default
private val GozioMapIconPaddingWithoutText = 12.dp

@Composable
fun GozioMapIconContainer(
    modifier: Modifier = Modifier,
    iconSize: Dp = GozioMapIconColumnWidth,
    leftColumnIcons: List<GozioMapIcon>,
    rightcolumnIcons: List<GozioMapIcon>,
    onMapIconClick: (GozioMapIconType) -> Unit,
) {
    // Size comes before padding, so the padding sits inside the fixed square and shrinks the
    // icon's content rather than enlarging the slot.
    val internalModifier = Modifier
        .size(iconSize)
        .padding(CommonSize.default)

    // fillMaxSize lets TopEnd reach the far edge; a wrap-content box would be only iconSize wide,
    // and the right column would cover the left one.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .width(iconSize)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            for (icon in leftColumnIcons) {
                icon.toCompose(
                    modifier = internalModifier,
                    contentPadding = if (icon.iconText?.value.isNullOrEmpty()) {
                        GozioMapIconPaddingWithoutText
                    } else {
                        GozioMapIconPaddingWithText
                    },
                    onClick = { onMapIconClick(icon.type) },
                )
            }
        }
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(iconSize)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            for (icon in rightcolumnIcons) {
                icon.toCompose(
                    modifier = internalModifier,
                    contentPadding = if (icon.iconText?.value.isNullOrEmpty()) {
                        GozioMapIconPaddingWithoutText
                    } else {
                        GozioMapIconPaddingWithText
                    },
                    onClick = { onMapIconClick(icon.type) },
                )
            }
        }
    }
}
