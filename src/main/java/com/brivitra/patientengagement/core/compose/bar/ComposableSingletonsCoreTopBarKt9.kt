/*
 * Provides one row-scoped content lambda, built once in this object and read by
 * topBarCloseContent9.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * It is the last close-only variant and omits the CoreBarMenu call.
 */
internal object ComposableSingletonsCoreTopBarKt9 {

    /**
     * Close button with a no-op action.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
    }
}
