/*
 * Maps three emphasis levels to Material content alpha values, wrapped in composable lambdas
 * because ContentAlpha can only be read during composition.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.material.ContentAlpha
import androidx.compose.runtime.Composable

enum class CommonEmphasis(val contentAlphaF: @Composable () -> Float) {
    HIGH({ ContentAlpha.high }),
    MEDIUM({ ContentAlpha.medium }),
    DISABLED({ ContentAlpha.disabled })
}
