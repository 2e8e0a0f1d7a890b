/*
 * Returns the generated serializer for GozioPoi.ParkingType, cast to KSerializer<Any> under the
 * file's unchecked-cast suppression.
 */
@file:Suppress("UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

internal object ParkingTypeSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        return serializer<GozioPoi.ParkingType>() as KSerializer<Any>
    }
}
