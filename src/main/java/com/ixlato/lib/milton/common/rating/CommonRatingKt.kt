/*
 * Maps a CommonRating onto CommonRatingView, passing its rating and style through with a fixed
 * CommonSize.default view size while callers choose the breakdown-list flag and star size.
 */
package com.ixlato.lib.milton.common.rating

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.milton.common.theme.CommonSize

@Composable
fun CommonRating.toCompose(
    modifier: Modifier = Modifier,
    isBreakdownListItems: Boolean = false,
    starSize: Dp = CommonSize.large
) {
    CommonRatingView(
        modifier = modifier,
        rating = rating,
        style = style,
        paddingInBetweenStars = CommonSize.default,
        isBreakdownListItems = isBreakdownListItems,
        starSize = starSize
    )
}
