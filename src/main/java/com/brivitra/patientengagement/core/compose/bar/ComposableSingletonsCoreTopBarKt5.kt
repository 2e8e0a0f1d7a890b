package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * The close button comes before CoreBarMenu. Swapping the calls changes their order in the row.
 */
internal object ComposableSingletonsCoreTopBarKt5 {

    /**
     * Close button with a no-op action, followed by the bar menu.
     */
    @JvmField
    val instance: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(closeAction = {})
        CoreBarMenu()
    }
}
