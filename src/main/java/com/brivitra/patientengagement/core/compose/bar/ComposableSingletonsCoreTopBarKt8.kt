package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * This is the same layout as fields 1, 5 and 7: the close button, then the menu.
 */
internal object ComposableSingletonsCoreTopBarKt8 {

    /**
     * Close button with a no-op action, followed by the bar menu.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
        CoreBarMenu()
    }
}
