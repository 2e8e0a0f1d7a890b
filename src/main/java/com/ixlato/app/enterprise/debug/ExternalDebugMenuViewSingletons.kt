/*
 * Holds two composable RowScope lambdas, each rendering one fixed text label.
 */
package com.ixlato.app.enterprise.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Button labels of the external debug menu
object ExternalDebugMenuViewSingletons {
    /**
     * Kept as vals, so every use shares one lambda instance.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = { Text(text = "App Configuration Options") }
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text(text = "Switch Build Variant") }
}
