/*
 * Lets kotlinx.serialization handle PersistentList by delegating to the standard list serializer
 * for the element type. On decode, the result is converted back into a persistent list. The
 * encoded form is an ordinary array, so it matches what a plain List would produce.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

@Suppress("StringLiteralDuplication")
class PersistentListSerializer<T>(
    private val serializer: KSerializer<T>,
) : KSerializer<PersistentList<T>> {
    // Reuses the List<String> descriptor structure under its own serial name.
    @OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
    private class PersistentListDescriptor : SerialDescriptor by serializer<List<String>>().descriptor {
        /**
         * serialName is an experimental API, so the override carries the opt-in marker.
         */
        @ExperimentalSerializationApi
        override val serialName: String = "kotlinx.serialization.immutable.persistentList"
    }

    override val descriptor: SerialDescriptor = PersistentListDescriptor()

    override fun serialize(
        encoder: Encoder,
        value: PersistentList<T>,
    ) {
        // PersistentList is a List, so it passes straight through; each element is encoded by the
        // element serializer.
        ListSerializer(serializer).serialize(encoder, value)
    }

    /**
     * Decodes into a regular list and then copies it into a persistent list, so an empty array
     * gives an empty persistent list.
     */
    override fun deserialize(decoder: Decoder): PersistentList<T> =
        ListSerializer(serializer)
            .deserialize(decoder)
            .toPersistentList()
}
