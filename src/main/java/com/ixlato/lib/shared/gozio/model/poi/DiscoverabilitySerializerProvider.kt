/*
 * Supplies the generated serializer for GozioPoi.Discoverability, cast to KSerializer<Any>; the
 * file-wide suppression silences that unchecked cast.
 */
@file:Suppress("UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

internal object DiscoverabilitySerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        return serializer<GozioPoi.Discoverability>() as KSerializer<Any>
    }
}
