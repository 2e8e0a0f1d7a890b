/*
 * Reports the opposite of the stored isExpanded flag, so a callback built with true sends false.
 */
package com.ixlato.lib.mealplans.ui.detail

internal class ToggleExpandedCallback(
    private val onExpandToggled: (Boolean) -> Unit,
    private val isExpanded: Boolean,
) : () -> Unit {
    override fun invoke() {
        onExpandToggled(!isExpanded)
    }
}
