/*
 * Shows a horizontally swipeable list of composable pages, with a row of dots drawn over it that
 * shows the current page and asks for page changes. MyChartPagerView draws the pager from the
 * caller's PagerState and passes that state's currentPage to PageIndicator. PageIndicator never
 * scrolls the pager itself; dot taps and half-width taps only report a target page index through
 * onClick. The one userScrollEnabled flag turns on swiping and also decides whether each dot is
 * clickable, focusable and described for accessibility.
 */
package com.brivitra.patientengagement.homepage.header

import android.annotation.SuppressLint
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MyChartPagerView(
    pagerState: PagerState,
    userScrollEnabled: Boolean,
    views: List<@Composable () -> Unit>,
    dotCount: Int,
    selectedColor: Color,
    unselectedColor: Color,
    indicatorHeight: Dp,
    onClick: (Int) -> Unit,
    labelForAccessibility: String
){
    Box(modifier = Modifier.fillMaxWidth()) {
        // Each page index is looked up directly in views, so views must hold at least as many
        // entries as the pager has pages.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = userScrollEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.Top,
        ) {pageNumber ->
            views[pageNumber]()
        }
        // Both children sit at the Box's top, so the indicator overlays the pager. Its dots end up
        // at the bottom of a band indicatorHeight tall.
        PageIndicator(
            dotCount = dotCount,
            selectedIndex = pagerState.currentPage,
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            spacingHeight = indicatorHeight,
            onClick = onClick,
            enabled = userScrollEnabled,
            labelForAccessibility = labelForAccessibility,
        )
    }
}

@SuppressLint("MissingPermission")
@Composable
fun PageIndicator(
    dotCount: Int,
    selectedIndex: Int,
    selectedColor: Color,
    unselectedColor: Color,
    spacingHeight: Dp,
    onClick: (Int) -> Unit,
    enabled: Boolean,
    labelForAccessibility: String,
){
    val spacing = 8.dp
    val dotSize = 7.dp
    // One spacing gap comes before each dot and one more after the last, matching the row below.
    // For 3 dots that is 3 × 7 + 4 × 8 = 53dp.
    val totalWidth = (dotCount * dotSize) + ((dotCount + 1) * spacing)
    // Converted to pixels because tap offsets from detectTapGestures are in pixels.
    val totalWidthPx = with(LocalDensity.current) { totalWidth.toPx() }

    // pointerInput(Unit) keeps its first gesture coroutine across recompositions, so the tap
    // handler reads these holders to see the latest page and flag, not the values from the first
    // composition.
    val currentPageState = rememberUpdatedState(newValue = selectedIndex)
    val enabledState = rememberUpdatedState(newValue = enabled)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(spacingHeight)
            .wrapContentHeight(Alignment.Bottom)
    ){
            // The 28dp-tall area gives a larger tap target than the 7dp dots.
            Box(modifier = Modifier
                .height(28.dp)
                .wrapContentSize()
                .align(Alignment.Center)
                .pointerInput(Unit){
                    // A tap right of the middle moves one page forward, left of it one page back
                    detectTapGestures { offset ->
                        val halfWidth = (totalWidthPx / 2)
                        // With 3 dots the half width is 26.5dp. A tap at or right of it on page 1
                        // reports page 2, while on the last page it does nothing. The left branch
                        // likewise stops at page 0.
                        if (offset.x >= halfWidth && currentPageState.value < dotCount - 1) {
                            onClick(currentPageState.value + 1)
                        }
                        else if (offset.x < halfWidth && currentPageState.value > 0) {
                            onClick(currentPageState.value - 1)
                        }
                    }
                }
            ) {
                LazyRow(
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    items(dotCount){ i ->
                        Spacer(modifier = Modifier.padding(horizontal = spacing/2))
                        Box(
                            modifier = Modifier
                                .size(dotSize)
                                .clip(CircleShape)
                                .background(if (i == selectedIndex) selectedColor else unselectedColor)
                                .let { modifierBeforeEnable ->
                                    if (enabledState.value) {
                                        // The dot gets click, focus and semantics only while
                                        // enabled. When disabled, the unchanged modifier is
                                        // returned.
                                        modifierBeforeEnable
                                            .clickable { onClick(i) }
                                            .focusable()
                                            .semantics {
                                                // With a label of "page" and dot 0 selected, this
                                                // reads "Current page 1 selected." Pages are counted
                                                // from 1.
                                                contentDescription =
                                                    if (i == selectedIndex) "Current $labelForAccessibility ${i + 1} selected." else "$labelForAccessibility ${i + 1}."
                                                // A traversal index of 2 places the dots after
                                                // siblings with lower indices when accessibility
                                                // services move through the screen.
                                                traversalIndex = 2f
                                            }
                                    } else {
                                        modifierBeforeEnable
                                    }
                                },
                        )
                        // The extra spacer after the last dot gives the row its (dotCount + 1)th
                        // gap, keeping it the same width as totalWidth.
                        if (i == dotCount - 1) {
                            Spacer(modifier = Modifier.padding(horizontal = spacing/2))
                        }
                    }
                }
            }
        }
}
