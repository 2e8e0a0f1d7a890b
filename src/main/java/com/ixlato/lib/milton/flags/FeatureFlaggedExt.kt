/*
 * Registers a polymorphic subtype under its label only when add is true; otherwise returns the
 * factory unchanged.
 */
package com.ixlato.lib.milton.flags

import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory

fun <T> SemiSafePolymorphicJsonAdapterFactory<T>.withSubtypeFlagged(
    add: Boolean,
    subtype: Class<out T>,
    label: String
) = if (add) {
    withSubtype(subtype, label)
} else {
    this
}
