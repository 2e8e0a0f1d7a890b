// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Each invoke builds a fresh ObjectSerializer for the Closed singleton under serial name "closed",
 * matching the name used in HoursSerializerProvider.
 */
internal object HoursClosedSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        return ObjectSerializer("closed", GozioPoi.Hours.Closed) as KSerializer<Any>
    }
}
