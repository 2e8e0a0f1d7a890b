/*
 * Draws a ListItemLocation.Number as a top-aligned row. The row holds an optional icon at a fixed
 * square size, then an optional number whose start padding depends on whether the icon is shown.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithAction

/**
 * Used as both width and height of the location icon.
 */
val LocationIconSize = 24.dp
@Composable
fun ListItemLocation.Number.toComposable(
    modifier: Modifier = Modifier,
    onClick: (CommonAction) -> Unit,
) {
    val icon = this.icon
    val number = this.number
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        icon?.let {
            Box(modifier = Modifier.padding(start = CommonSize.small)) {
                it.toCompose(Modifier.size(LocationIconSize))
            }
        }
        // With no icon the number starts flush at zero padding. With an icon it gets large padding
        // to set it apart. Clicks go to onClick.
        number?.toComposeWithAction(modifier = Modifier.padding(start = if (icon == null) CommonSize.zero else CommonSize.large), onClick = onClick)
    }
}
