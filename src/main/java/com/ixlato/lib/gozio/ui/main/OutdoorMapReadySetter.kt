/*
 * Callback that sets the shared outdoor-map-ready state to true, and repeated calls leave it true.
 */
package com.ixlato.lib.gozio.ui.main

import androidx.compose.runtime.MutableState

class OutdoorMapReadySetter(private val outdoorMapReady: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        outdoorMapReady.value = true
    }
}
