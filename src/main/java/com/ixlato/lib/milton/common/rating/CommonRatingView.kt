/*
 * Draws a row of rating stars in Compose, each star filled in proportion to a fractional rating.
 * CommonRatingView takes its colours from the optional style or from theme defaults, then draws
 * style.max RatingStar calls. It adds the style's display text after the stars unless the row is a
 * breakdown list item or there is no text. Each RatingStar stacks a star in the filled colour
 * under a star in the unfilled colour, and clips the top one so that the bottom one shows through
 * on one side.
 */
package com.ixlato.lib.milton.common.rating

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.core.graphics.drawable.toBitmap
import com.ixlato.lib.milton.common.R
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

/**
 * Nothing is drawn when rating is null. When rating is set, style and its max must be non-null,
 * because the max!! calls throw otherwise.
 */
@Composable
fun CommonRatingView(
    modifier: Modifier = Modifier,
    rating: Double?,
    style: CommonRatingStyle?,
    paddingInBetweenStars: Dp,
    isBreakdownListItems: Boolean,
    starSize: Dp,
) {
    // Without a style, filled stars use the theme primary colour and unfilled stars use the
    // secondary colour at disabled alpha.
    val colorFilled = style?.colorFilled?.getColorCompose() ?: MaterialTheme.colors.primary
    val colorUnfilled = style?.colorUnfilled?.getColorCompose() ?: MaterialTheme.colors.secondary.copy(alpha = ContentAlpha.disabled)

    rating?.let {
        // Breakdown items never get text, so they and rows without a display value both take the
        // first, text-free layout.
        val ratingText = if (isBreakdownListItems) null else style?.display?.value
        if (isBreakdownListItems || ratingText == null) {
            // Stars are spaced by paddingInBetweenStars and pushed to the end of the row, with a
            // small top padding.
            Row(
                modifier = modifier.padding(top = CommonSize.micro),
                horizontalArrangement = Arrangement.spacedBy(paddingInBetweenStars, Alignment.End),
                verticalAlignment = Alignment.Top
            ) { repeat(style?.max!!) { index ->
                    RatingStar(
                        colorFilled = colorFilled,
                        colorUnfilled = colorUnfilled,
                        starFillAmount = (rating - index).coerceIn(0.0..1.0),
                        starSize = starSize
                    )
                }
            }
        } else {
            // This layout is used only when display text exists and the row is not a breakdown
            // item.
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.spacedBy(paddingInBetweenStars),
                verticalAlignment = Alignment.Top
            ) {
                // Each star's fill is rating minus index, clamped to 0..1. For rating 3.4 and max
                // 5, stars 0 to 2 get 1.0, star 3 gets 0.4 and star 4 gets 0.
                repeat(style?.max!!) { index ->
                    RatingStar(
                        colorFilled = colorFilled,
                        colorUnfilled = colorUnfilled,
                        starFillAmount = (rating - index).coerceIn(0.0..1.0),
                        starSize = starSize
                    )
                }
                // The text box is centred vertically against the stars and separated from the last
                // star by the small size.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = CommonSize.small),
                    contentAlignment = Alignment.TopStart
                ) {
                    style?.display?.toCompose()
                }
            }
        }
    }
}

/**
 * Box draws later children on top, so the unfilled layer covers the filled layer except where its
 * clip removes it.
 */
@Composable
fun RatingStar(
    modifier: Modifier = Modifier,
    colorFilled: Color,
    colorUnfilled: Color,
    starFillAmount: Double,
    starSize: Dp,
) {
    Box(
        modifier =
            modifier
                .size(starSize)
                .fillMaxWidth()
    ) {
        // Fills at or below 0.01 skip the filled layer, so a near-empty star shows only the
        // unfilled colour.
        if (starFillAmount > 0.01) {
            // When isMarshmallow is true, the star drawable is rasterized through
            // AppCompatResources, and nothing is drawn if it cannot be loaded. Otherwise the
            // drawable is loaded as an ImageVector.
            if (isMarshmallow()) {
                val bitmap =
                    AppCompatResources
                        .getDrawable(LocalContext.current, R.drawable.common_rating_star)
                        ?.toBitmap()
                        ?.asImageBitmap()
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap,
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorFilled, BlendMode.SrcAtop)
                    )
                }
            } else {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.common_rating_star),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(colorFilled, BlendMode.SrcAtop)
                )
            }
        }
        // The unfilled layer is skipped once the fill passes 0.99. Otherwise ClipRectEndShape gets
        // the unfilled fraction, for example 0.6 for a fill of 0.4.
        if ((1 - starFillAmount) > 0.01) {
            if (isMarshmallow()) {
                val bitmap =
                    AppCompatResources
                        .getDrawable(LocalContext.current, R.drawable.common_rating_star)
                        ?.toBitmap()
                        ?.asImageBitmap()
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap,
                        contentDescription = null,
                        modifier = Modifier.clip(ClipRectEndShape(1f - starFillAmount.toFloat())),
                        colorFilter = ColorFilter.tint(colorUnfilled, BlendMode.SrcAtop)
                    )
                }
            } else {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.common_rating_star),
                    contentDescription = null,
                    modifier = Modifier.clip(ClipRectEndShape(1f - starFillAmount.toFloat())),
                    colorFilter = ColorFilter.tint(colorUnfilled, BlendMode.SrcAtop)
                )
            }
        }
    }
}

private fun isMarshmallow(): Boolean {
    return false
}
