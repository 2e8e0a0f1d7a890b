/*
 * Draws a drawer item as a fixed 24dp clickable box holding its icon, which is resolved to an
 * image reference from the current context; a tap hands the item's action to onClick through
 * clickableAction.
 */
package com.ixlato.lib.homescreen.ui.drawer.model

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.Image

@Composable
fun DrawerIconHorizontalView(
        modifier: Modifier,
        item: DrawerIconImageView,
        onClick: (action: CommonAction) -> Unit,
) {
    // Resolving the icon needs the Android context from composition, and the result is null when
    // the item has no icon.
    val image = item.icon?.getImageUrl(LocalContext.current)
    Box(
            modifier = modifier
                    .clickableAction(
                            action = item.action,
                            indication = ripple(bounded = false, radius = 24.dp),
                            onClick = onClick,
                    )
                    .size(24.dp),
            contentAlignment = Alignment.TopStart
    ) {
        Image(
                modifier = Modifier.fillMaxWidth(),
                request = image,
        )
    }
}
