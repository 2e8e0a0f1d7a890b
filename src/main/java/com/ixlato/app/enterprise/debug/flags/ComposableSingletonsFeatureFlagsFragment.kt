/*
 * Holds a shared composable lambda that renders the label text inside a button's row content slot.
 */
package com.ixlato.app.enterprise.debug.flags

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFeatureFlagsFragmentKt {
    // Content of the "Restart App" button
    internal var lambda1: @Composable RowScope.() -> Unit = {
        Text("Restart App")
    }
}
