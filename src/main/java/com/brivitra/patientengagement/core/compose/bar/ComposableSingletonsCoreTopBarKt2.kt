/*
 * Provides one row-scoped content lambda, built once in this object and read by
 * topBarCloseContent2.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * Unlike the menu variants, it leaves CoreBarMenu out of the row.
 */
internal object ComposableSingletonsCoreTopBarKt2 {

    /**
     * Close button with a no-op action.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
    }
}
