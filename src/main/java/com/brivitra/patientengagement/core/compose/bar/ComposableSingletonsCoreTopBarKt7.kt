package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * Calls run in order, so the close button sits ahead of the menu.
 */
internal object ComposableSingletonsCoreTopBarKt7 {

    /**
     * Close button with a no-op action, followed by the bar menu.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
        CoreBarMenu()
    }
}
