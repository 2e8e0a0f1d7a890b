/*
 * Holds endless Compose animations (spinners, indeterminate progress) still while a screen is
 * open: as in Compose's own test rule, the compositions created meanwhile get an infinite-animation
 * policy that never runs the animation, so the main looper can go idle (it never does while one
 * runs). What the screen shows is unchanged.
 */
package com.ixlato.app.enterprise.testing

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation

@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
object StillAnimations {

    private object Still : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    /** Runs [block]; the Compose screens it opens keep their endless animations still. */
    fun <R> during(block: () -> R): R =
        WindowRecomposerPolicy.withFactory({ view -> view.createLifecycleAwareWindowRecomposer(Still) }, block)
}
