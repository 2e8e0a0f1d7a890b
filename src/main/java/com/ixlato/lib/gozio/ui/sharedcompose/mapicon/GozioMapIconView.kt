/*
 * Draws a clickable map icon tile: a Material card with an optional image above optional text,
 * centered in a column. The content color comes from the image tint, then the text color, then the
 * theme primary. That color drives the card content and the image tint. When disabled, the whole
 * card fades and its content color shifts toward gray.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * Card's onClick overload is marked experimental in Material, so the opt-in is needed.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GozioMapIconView(
    modifier: Modifier = Modifier,
    icon: CommonImage?,
    iconText: CommonText?,
    enabled: Boolean,
    contentPadding: Dp,
    onClick: () -> Unit,
    contentColor: androidx.compose.ui.graphics.Color = icon?.let { it.tint?.getColorCompose() }
        ?: iconText?.style?.color?.getColorCompose()
        ?: MaterialTheme.colors.primary,
) {
    // Nothing to show without an icon or a non-empty text
    if (icon == null && iconText?.value.isNullOrEmpty()) { return }

    // Gray at 95% alpha over contentColor gives a nearly gray color that keeps a trace of the
    // enabled color.
    val disabledContentColor: androidx.compose.ui.graphics.Color = Color.Gray
        .copy(alpha = 0.95f)
        .compositeOver(contentColor)

    // A disabled card is drawn at 30% opacity and ignores clicks.
    Card(
        onClick = onClick,
        modifier = modifier
            .alpha(if (enabled) 1f else .3f),
        enabled = enabled,
        contentColor = if (enabled) contentColor else disabledContentColor,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The image gets the weight, so it takes the height the text leaves. It is tinted with
            // contentColor even when disabled, and is dimmed only by the card alpha.
            icon?.toCompose(modifier = Modifier
                .weight(1f),
                overrideTintColor = contentColor,
            )
            // No color override is passed for the text.
            iconText?.toCompose(modifier = Modifier
                .fillMaxWidth(),
            )
        }
    }
}
