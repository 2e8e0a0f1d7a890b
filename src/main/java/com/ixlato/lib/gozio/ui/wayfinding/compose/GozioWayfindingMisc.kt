/*
 * Wraps Compose AnimatedVisibility with a fixed vertical transition, so wayfinding content expands
 * in on entry and shrinks away over 200 milliseconds on exit.
 */
package com.ixlato.lib.gozio.ui.wayfinding.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable

@Composable
fun WayfindingAnimatedVisibility(visible: Boolean, content: @Composable AnimatedVisibilityScope.() -> Unit) {
    // Entry keeps the library's default expand spec; only the exit duration is pinned.
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(),
        exit = shrinkVertically(tween(200)),
        content = content
    )
}
