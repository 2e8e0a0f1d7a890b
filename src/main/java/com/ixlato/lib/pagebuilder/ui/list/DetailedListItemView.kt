/*
 * Builds one list row: an optional image on the left, then a column with a title, a subtitle
 * beside a rating, a second subtitle and a line holding a rounded distance chip and location text.
 * A thin divider follows the row. The whole row is tinted by an optional background colour and
 * routes taps through clickableAction with the given action and callback. LocationChip is a
 * private helper with its own measure policy that puts the icon before the text, even though the
 * text is emitted first.
 */
package com.ixlato.lib.pagebuilder.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.rating.toCompose
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.ProviderItemImageWithOverlay

@Composable
fun DetailedListItemView(
    modifier: Modifier = Modifier,
    action: CommonAction?,
    onClick: (CommonAction) -> Unit,
    colorDivider: Color,
    backgroundColor: CommonColor?,
    image: CommonImage?,
    imageBadge: CommonImage?,
    imageWidthFactor: Float?,
    title: CommonText?,
    subtitle1: CommonText?,
    rating: CommonRating?,
    subtitle2: CommonText?,
    distanceText: CommonText?,
    distanceIcon: CommonImage?,
    distanceBackgroundColor: Color,
    locationText: CommonText?,
) {
    // The caller's modifier comes first, so its size or padding settings run before the full-width
    // fill, background and click handling added here.
    Row(
        modifier
            .fillMaxWidth()
            .backgroundFromCommonColor(backgroundColor)
            .clickableAction(action, onClick = onClick),

        verticalAlignment = Alignment.Top
    ) {
        // Both the image and its width factor must be non-null, so a row given an image but no
        // factor shows no image at all.
        if (image != null && imageWidthFactor != null)
            ProviderItemImageWithOverlay(
                Modifier.padding(end = CommonSize.default),
                mainImage = image,
                overlayImage = imageBadge,
                providerImageWidth = null,
                widthFactor = imageWidthFactor,
            )

        // Each null text or rating emits nothing, so the column shrinks to the parts that are
        // present.
        Column() {
            title?.toCompose()

            // Bottom alignment lines up the bottom edges of subtitle1 and the rating when their
            // heights differ.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment= Alignment.Bottom
            ) {
                subtitle1?.toCompose(Modifier.padding(end = CommonSize.small))
                rating?.toCompose()
            }

            subtitle2?.toCompose(Modifier.padding(vertical = CommonSize.small))

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The chip is always composed, even when the distance text and icon are both null.
                LocationChip(
                    Modifier.padding(end = CommonSize.default),
                    distanceBackgroundColor,
                    distanceText,
                    distanceIcon
                )
                // A minimum intrinsic height bounds this row to its tallest child's natural
                // height, so the fillMaxHeight divider matches the location text instead of
                // stretching.
                Row(
                    modifier = Modifier.height(IntrinsicSize.Min),
                    verticalAlignment = Alignment.Top
                ) {
                    // The vertical separator appears when either the distance text or the location
                    // text is present.
                    if (distanceText != null || locationText != null) {
                        Divider(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(1.dp),
                            color = colorDivider
                        )
                    }
                    locationText?.toCompose(Modifier.padding(start = CommonSize.default))
                }
            }
        }
    }

    // This divider is emitted after the Row, as its sibling, so whether it sits below the row
    // depends on the layout the caller places this composable in.
    Divider(
        Modifier.padding(horizontal = CommonSize.default),
        color = colorDivider
    )
}

/**
 * The chip's width is the icon width plus the text width, and its height is the text height; both
 * widths include their end padding. For example, text measured at 60×20 and an icon measured at
 * 16×16 under a 20 height cap give a 76×20 chip.
 */
@Composable
private fun LocationChip(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    text: CommonText?,
    image: CommonImage?,
) = Layout(
    content = {
        text?.toCompose(Modifier.padding(end = CommonSize.default))
        image?.toCompose(Modifier.padding(end = CommonSize.small))
    },
    modifier = modifier
        .clip(RoundedCornerShape(CommonSize.large))
        .background(backgroundColor),

    measurePolicy = { measurables, constraints ->
        val textMeasurable = if (text != null) measurables.getOrNull(0) else null
        val textPlaceable = textMeasurable?.measure(constraints)

        // The icon is limited to the text's height
        val iconMeasurable =
            if (image != null) measurables.getOrNull(if (textMeasurable != null) 1 else 0) else null
        val iconPlaceable = iconMeasurable?.measure(
            constraints.copy(maxHeight = textPlaceable?.height ?: constraints.maxHeight)
        )
        val iconWidth = iconPlaceable?.width ?: 0

        // Icon on the left, text to its right
        layout(
            width = iconWidth + (textPlaceable?.width ?: 0),
            height = textPlaceable?.height ?: iconPlaceable?.height ?: 0
        ) {
            // Both are placed at y=0, so an icon shorter than the text sits against the top of the
            // chip.
            iconPlaceable?.place(0, 0)
            textPlaceable?.place(iconWidth, 0)
        }
    }

)
