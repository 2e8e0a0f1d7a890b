/*
 * Sends the negation of the captured isExpanded flag, so a callback built with false reports true.
 */
package com.ixlato.lib.mealplans.ui.detail

internal class ToggleExpandedSlotCallback(
    private val onExpandToggled: (Boolean) -> Unit,
    private val isExpanded: Boolean,
) : () -> Unit {
    override fun invoke() {
        onExpandToggled(!isExpanded)
    }
}
