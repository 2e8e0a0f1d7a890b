/*
 * Two composables build a header that slides away while a list scrolls down and comes back when it
 * scrolls up. The first one watches a LazyListState, works out the scroll direction from the first
 * visible item's offset, and animates the header between resting and fully hidden. The second one
 * wraps the first with a LazyColumn that starts with a spacer as tall as the header. The header's
 * measured height feeds both the hide distance and the spacer, so neither is right until the
 * header has been measured once.
 */
package com.ixlato.lib.milton.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.milton.pxToDp
import kotlinx.coroutines.flow.debounce
import kotlin.math.abs

/**
 * A quick return view that quickly reacts to scrolling up (snapping back out into view) but slowly
 * animates itself away if the user is scrolling down with the intention of consuming more content.
 *
 * @param collapsingView Composable that will be positioned over [scrollingView] at the top.
 * @param scrollingView Composable that will be shown below [collapsingView]. Make sure to add a spacer
 *   that is as tall as [collapsingView] and matches the collapse behavior so that the scrolling content
 *   doesn't show behind the collapsing view.
 */
@Composable
fun QuickReturnView(
    modifier: Modifier = Modifier,
    collapsingView: @Composable (Modifier) -> Unit,
    scrollingView: @Composable (lazyListState: LazyListState, collapsingViewHeightDp: Dp) -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Holds the last offset that moved more than 25 px from the one before it. Comparing
        // against it, instead of the previous frame, hides small jitter.
        val oldFirstItemOffset = remember { mutableStateOf(0) }
        val lazyListState = rememberLazyListState()
        // True when the current offset is below the stored one, which means the content is moving
        // back toward the item's start. The 50 ms debounce only passes values that held steady,
        // and the value starts as false.
        val isScrollingBackUp by remember(lazyListState) {
            snapshotFlow { oldFirstItemOffset.value > lazyListState.firstVisibleItemScrollOffset }
                .debounce(50L)
        }.collectAsState(initial = false)
        // Only track the offset once it has moved by more than a small threshold.
        Snapshot.withMutableSnapshot {
            // For example, a stored 100 and a current 130 give a diff of -30, and since 30 > 25
            // the stored value becomes 130. A current 110 gives -10, so the stored value stays.
            val diff = oldFirstItemOffset.value - lazyListState.firstVisibleItemScrollOffset
            if (abs(diff) > 25) {
                oldFirstItemOffset.value = lazyListState.firstVisibleItemScrollOffset
            }
        }

        // Starts at 1 px until onSizeChanged reports the real height.
        val collapsingViewHeight = remember { mutableStateOf(1) }
        val scrollOffsetPx = when {
            // While item 0 is first visible, the header moves one-for-one with the scroll, so a 40
            // px offset lifts it 40 px.
            lazyListState.firstVisibleItemIndex == 0 -> lazyListState.firstVisibleItemScrollOffset
            // Past item 0, scrolling up shows the whole header (0). Any other case hides it by its
            // full height.
            isScrollingBackUp -> 0
            else -> collapsingViewHeight.value
        }
        // Gets the height in dp so its top spacer can match the header.
        scrollingView(lazyListState, pxToDp(collapsingViewHeight.value))
        // The 300 ms tween turns the jumps between 0 and full height into a slide.
        val animatedOffset = animateDpAsState(
            targetValue = pxToDp(scrollOffsetPx),
            animationSpec = TweenSpec(durationMillis = 300),
        )
        collapsingView(
            Modifier
                .fillMaxWidth()
                .onSizeChanged {
                    // Writing to state recomposes and updates both the offset target and the
                    // spacer height.
                    collapsingViewHeight.value = it.height
                }
                .offset(y = -animatedOffset.value)
        )
    }
}

/**
 * A quick return view that quickly reacts to scrolling up (snapping back out into view) but slowly
 * animates itself away if the user is scrolling down with the intention of consuming more content.
 *
 * This helper uses a LazyColumn under the hood.
 *
 * @param collapsingView Composable that will be positioned over scrolling items at the top.
 * @param scrollingItems Data representing a list of details for each scrolling item.
 * @param scrollingItemContent Composable for scrolling item content.
 */
@Composable
fun QuickReturnView(
    modifier: Modifier = Modifier,
    collapsingView: @Composable (Modifier) -> Unit,
    scrollingItems: List<CommonLazyItem>,
    scrollingItemContent: @Composable (index: Int, CommonLazyItem) -> Unit,
) {
    QuickReturnView(
        modifier = modifier,
        collapsingView = collapsingView,
        scrollingView = { lazyListState, collapsingViewHeightDp ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(),
                state = lazyListState
            ) {
                // The spacer is item 0, so the header follows it exactly until it scrolls off.
                // animateContentSize softens the jump once the real height arrives.
                item {
                    // Spacer to compensate for collapsing view.
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .height(collapsingViewHeightDp)
                            .animateContentSize()
                    )
                }
                // The index counts from 0 at the first data item and does not include the spacer.
                itemsIndexed(scrollingItems) { index, item ->
                    scrollingItemContent(index, item)
                }
            }
        }
    )
}
