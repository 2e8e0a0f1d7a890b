/*
 * Provides one row-scoped content lambda, built once in this object and read by
 * topBarCloseContent4.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * Its content is the same close-only row as ComposableSingletonsCoreTopBarKt2 and Kt3.
 */
internal object ComposableSingletonsCoreTopBarKt4 {

    /**
     * Close button with a no-op action.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
    }
}
