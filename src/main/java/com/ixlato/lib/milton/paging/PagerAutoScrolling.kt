/*
 * Compose helpers that advance a pager one page after a delay, wrapping from the last page to the
 * first.
 */
package com.ixlato.lib.milton.paging

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Restarts the autoscroll whenever the current page changes
@Composable
fun PagerScope.hookInAutoscroll(
    autoscrollMillis: Long,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    shouldAutoscroll: Boolean = true,
) {
    hookInAutoscroll(autoscrollMillis, coroutineScope, pagerState, shouldAutoscroll, currentPage)
}

@Composable
fun PagerScope.hookInAutoscroll(
    autoscrollMillis: Long,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    shouldAutoscroll: Boolean = true,
    vararg keys: Any?,
) {
    // Any change in keys cancels the pending delay and restarts it; shouldAutoscroll alone is not
    // a key.
    LaunchedEffect(*keys) {
        if (!shouldAutoscroll) return@LaunchedEffect

        delay(autoscrollMillis)
        coroutineScope.launch {
            // Example: currentPage 4 of 5 pages gives 5 floorMod 5 = 0, the first page.
            val nextPage = (currentPage + 1) floorMod pagerState.pageCount
            pagerState.animateScrollToPage(nextPage)
        }
    }
}

/**
 * Result takes the divisor's sign; zero divisor returns this. Example: -1 floorMod 5 gives 4.
 */
private infix fun Int.floorMod(other: Int): Int {
    if (other == 0) return this
    val mod = this % other
    return if (mod.xor(other) >= 0 || mod == 0) mod else mod + other
}
