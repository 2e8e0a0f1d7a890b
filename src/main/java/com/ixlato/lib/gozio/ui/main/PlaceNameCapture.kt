/*
 * Writes a place's name into a shared mutable reference so that the caller can read it after the
 * callback has run.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import kotlin.jvm.internal.Ref

/**
 * Updates [name] to the name of the place in [optional] if it exists or empty string.
 */
private class PlaceNameCapture(
    private val name: Ref.ObjectRef<String>
) : (DhOptional<GozioPoi>) -> Unit {
    override fun invoke(
        optional: DhOptional<GozioPoi>
    ) {
        // A missing place or a null name both store an empty string, so the reference never holds
        // null after a call.
        name.element = optional.item?.name ?: ""
    }
}
