/*
 * Writes each reported peek height into a MutableState, so Compose readers of that state recompose
 * with the new Dp.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

private class GozioMainPeekHeight(
    private val peekHeightState: MutableState<Dp>
) : (Dp) -> Unit {
    override fun invoke(value: Dp) {
        peekHeightState.value = value
    }
}
