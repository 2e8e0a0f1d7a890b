/*
 * Renders a horizontally paged hero carousel and its dot indicator in Compose, plus a single
 * image-with-caption tile. ManualImageAutoScrollerView gives the pager a near-endless page count
 * and folds each page number back onto the item list with floorMod, so swiping keeps cycling
 * through the items. The pager state it remembers is shared with CustomHorizontalPagerIndicator,
 * which reads the current page and swipe fraction to slide a highlighted dot over a row of
 * inactive ones. LegacyScrollerItem stands alone, layering an optional caption strip over the
 * bottom of a cropped image inside one clickable box.
 */
package com.ixlato.lib.pagebuilder.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.paging.hookInAutoscroll
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState

@OptIn(ExperimentalPagerApi::class)
@Composable
fun ManualImageAutoScrollerView(
    heroItems: List<HeroScrollerLayout>,
    background: CommonBackground?,
    indicatorSelectedColor: CommonColor?,
    indicatorUnselectedColor: CommonColor?,
    heroAspectRatio: String?,
    shouldAutoScroll: Boolean,
    autoScrollMillis: Long,
    modifier: Modifier = Modifier,
    onClick: (action: CommonAction, item: HeroScrollerLayout) -> Unit
) {
    // With no items nothing is drawn at all, which also keeps the later modulo and the indicator
    // from working with a count of zero.
    if (heroItems.isNotEmpty()) {
        background.toComposable(modifier) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val scope = rememberCoroutineScope()
                // One state object drives the pager, the autoscroll hook and the indicator; the
                // indicator reads its currentPage and currentPageOffset to place the active dot.
                val pagerState = rememberPagerState()
                // Subtracted before wrapping; at 0, pager page 0 shows the first item.
                val startIndex = 0
                // The count is Int.MAX_VALUE so the user can keep swiping forward; which item a
                // page shows depends only on its index modulo the list size.
                HorizontalPager(
                    count = Int.MAX_VALUE,
                    modifier = Modifier
                        .fillMaxWidth(),
                    state = pagerState
                ) { page ->
                    hookInAutoscroll(autoScrollMillis, scope, pagerState, shouldAutoScroll, keys = arrayOf(currentPage, shouldAutoScroll))
                    // Maps the virtually endless pager position onto the hero items
                    val actualPage = (page - startIndex).floorMod(heroItems.size)
                    // Example with three items: pages 0, 3 and 6 all render heroItems[0], and page
                    // 4 renders heroItems[1].
                    heroItems[actualPage].toCompose(
                        modifier = Modifier.aspectRatioFromString(heroAspectRatio),
                    ) {
                        // The tapped item is passed along with its action so the caller knows
                        // which hero was hit.
                        onClick(it, heroItems[actualPage])
                    }
                }
                // Dots are drawn only when autoscroll is on; their colours fall back to the theme
                // primary and to transparent.
                if (shouldAutoScroll) {
                    CustomHorizontalPagerIndicator(
                        pagerState,
                        heroItems.size,
                        Modifier.padding(CommonSize.default).align(Alignment.CenterHorizontally),
                        indicatorSelectedColor?.getColorCompose() ?: MaterialTheme.colors.primary,
                        indicatorUnselectedColor?.getColorCompose() ?: Color.Transparent
                    )
                }
            }
        }
    }
}


@OptIn(ExperimentalPagerApi::class)
@Composable
fun CustomHorizontalPagerIndicator(
    pagerState: PagerState,
    indicatorCount: Int,
    modifier: Modifier = Modifier,
    activeColor: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    inactiveColor: Color = activeColor.copy(alpha = ContentAlpha.disabled),
    indicatorWidth: Dp = 8.dp,
    indicatorHeight: Dp = indicatorWidth,
    spacing: Dp = indicatorWidth,
    indicatorShape: Shape = CircleShape,
) {

    // Dp sizes become whole pixels so the active dot's offset step, one dot width plus one gap,
    // lines up with the spacing of the Row.
    val indicatorWidthPx = LocalDensity.current.run { indicatorWidth.roundToPx() }
    val spacingPx = LocalDensity.current.run { spacing.roundToPx() }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inactive dots form a fixed track; the active dot below is drawn on top of it in
            // the same Box, starting from the left edge.
            repeat(indicatorCount) {
                Box(
                    modifier = Modifier
                        .size(
                            width = indicatorWidth,
                            height = indicatorHeight
                        )
                        .background(
                            color = inactiveColor,
                            shape = indicatorShape
                        )
                )
            }
        }
        Box(
            modifier = Modifier
                .offset {
                    // Position in dots is the page index reduced modulo indicatorCount plus the
                    // swipe fraction, times the pixel step. With 3 dots, page 4, offset 0.4 and a
                    // 16px step this gives (1 + 0.4) * 16 = 22.4, drawn at x 22. indicatorCount
                    // must be positive, since rem by zero throws.
                    val offsetX = pagerState
                        .currentPage
                        .rem(indicatorCount)
                        .let {
                            // On the last dot the swipe fraction is ignored, so the highlight
                            // stays on that dot instead of sliding past the end of the track while
                            // the next page wraps back to the first dot. On other dots the sum is
                            // clamped, so a negative fraction on the first dot stays at 0.
                            if (it == indicatorCount - 1)
                                it.toFloat()
                            else
                                pagerState
                                    .currentPage.rem(indicatorCount)
                                    .plus(pagerState.currentPageOffset)
                                    .coerceIn(
                                        0f,
                                        (pagerState.pageCount - 1)
                                            .coerceAtLeast(0)
                                            .toFloat()
                                    )
                        }
                        .times(indicatorWidthPx.plus(spacingPx))

                    // Only the x axis moves; converting to Int drops the sub-pixel part.
                    IntOffset(
                        x = offsetX.toInt(),
                        y = 0
                    )
                }
                .size(
                    width = indicatorWidth,
                    height = indicatorHeight
                )
                .background(
                    color = activeColor,
                    shape = indicatorShape
                )
        )
    }
}

/**
 * Remainder that takes the sign of the divisor, so negative page numbers still map into 0 until
 * other: -1 floorMod 3 is -1 - (-1 * 3) = 2. A divisor of 0 returns the value unchanged instead of
 * throwing.
 */
private infix fun Int.floorMod(other: Int): Int = when (other) {
        0 -> this
        else -> this - floorDiv(other) * other
}

/**
 * The whole box takes the click through clickableAction, while the modifier parameter is applied
 * only to the image, not to the outer box.
 */
@Composable
fun LegacyScrollerItem(
    modifier: Modifier = Modifier,
    image: CommonImage?,
    caption: CommonText?,
    captionBackgroundColor: CommonColor?,
    action: CommonAction?,
    onClick: (action: CommonAction) -> Unit
) {
    Box(
        modifier = Modifier.clickableAction(action, onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        image?.toCompose(modifier, contentScale = ContentScale.Crop, crossfade = true, loading = { })
        // The caption strip is aligned to the bottom and spans the full width, overlaying the
        // lower edge of the image; with no caption, only the image shows.
        caption?.let {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .backgroundFromCommonColor(captionBackgroundColor),
                contentAlignment = Alignment.TopStart
            ) {
                // Text alignment comes from the orientation of the caption's style.
                it.toCompose(
                    modifier = Modifier.padding(
                        vertical = CommonSize.default,
                        horizontal = CommonSize.large
                    ),
                    align = it.style?.orientation.toCompose()
                )
            }
        }
    }
}
