// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Each invoke builds a fresh ObjectSerializer for the Daylight singleton under serial name
 * "daylight", the same name HoursSerializerProvider gives this subclass.
 */
internal object HoursDaylightSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        return ObjectSerializer("daylight", GozioPoi.Hours.Daylight) as KSerializer<Any>
    }
}
