/*
 * Extension helpers turn a HomePropertiesDefault into Compose pieces: title and message text
 * paired with their styles, a sized image, and a chevron indicator. Each helper returns null or
 * draws nothing when its source field is missing.
 */
package com.ixlato.lib.homescreen.model.properties

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * The receiver may be null, so a caller with no properties still gets Color.LightGray.
 */
@Composable
fun HomePropertiesDefault?.getIndicatorTintColor(): Color =
    this?.indicatorTintColor?.getColorCompose() ?: Color.LightGray

fun HomePropertiesDefault.getTitleText(): CommonText? = title?.let {
    CommonText(it, titleStyle)
}

fun HomePropertiesDefault.getMessageText(): CommonText? = message?.let {
    CommonText(it, messageStyle)
}

@Composable
fun HomePropertiesDefault.toComposeIcon(modifier: Modifier = Modifier) {
    image?.let {
        // A null imageSize becomes 0.dp, so the image takes no space; an imageSize of 24 gives
        // 24.dp.
        val size = imageSize?.dp
        it.toCompose(
            modifier = modifier.size(size ?: 0.dp)
        )
    }
}

@Composable
fun HomePropertiesDefault.toComposeIndicator(modifier: Modifier = Modifier) {
    if (showIndicator) {
        Icon(
            Icons.Filled.ChevronRight,
            null,
            modifier,
            getIndicatorTintColor()
        )
    }
}
