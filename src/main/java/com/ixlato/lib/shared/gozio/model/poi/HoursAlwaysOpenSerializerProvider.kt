// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Each invoke builds a new ObjectSerializer for the AlwaysOpen singleton, with serial name
 * "always_open", the same name HoursSerializerProvider gives this subclass.
 */
internal object HoursAlwaysOpenSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        return ObjectSerializer("always_open", GozioPoi.Hours.AlwaysOpen) as KSerializer<Any>
    }
}
