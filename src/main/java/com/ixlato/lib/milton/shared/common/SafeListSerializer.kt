/*
 * Encodes lists with the plain list serializer. Decoding reads the JSON array one element at a
 * time, so a malformed entry is dropped instead of failing the whole list. After decoding, the
 * failures go to onDeserializationError as element and exception pairs.
 */
package com.ixlato.lib.milton.shared.common

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray

class SafeListSerializer<T>(
    private val elementSerializer: KSerializer<T>,
    private val onDeserializationError: (List<Pair<JsonElement, SerializationException>>) -> Unit = {}
): KSerializer<List<T>> {

    private val listSerializer = ListSerializer(elementSerializer)
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: List<T>) {
        listSerializer.serialize(encoder, value)
    }

    // Elements that fail to decode are skipped and reported together
    override fun deserialize(decoder: Decoder): List<T> {
        // The cast throws ClassCastException for non-JSON decoders, so only kotlinx Json formats
        // can use this deserializer.
        decoder as JsonDecoder

        val errors = mutableListOf<Pair<JsonElement, SerializationException>>()
        val elements = decoder.decodeJsonElement()

        // jsonArray throws IllegalArgumentException when the input is not an array. Nothing
        // catches it, so the whole decode fails.
        val valueList = elements.jsonArray.mapNotNull { element ->
            try {
                decoder.json.decodeFromJsonElement(elementSerializer as DeserializationStrategy<T>, element)
            }
            catch (serializationException: SerializationException) {
                // Example: [{"id":1}, {}] with a serializer that requires id returns one item and
                // reports the {} element once.
                errors.add(Pair(element, serializationException))
                null
            }
        }

        // The callback is skipped when every element decoded, so it never receives an empty list.
        if (errors.isNotEmpty()) {
            onDeserializationError(errors)
        }

        return valueList
    }
}
