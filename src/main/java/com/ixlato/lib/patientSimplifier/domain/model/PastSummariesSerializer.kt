/*
 * Adapts PastSummaries to a DataStore Serializer that stores it as UTF-8 JSON text. DataStore
 * calls readFrom to load the stored value and writeTo to persist a new one.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object PastSummariesSerializer : Serializer<PastSummaries> {
    /**
     * A getter, so each access builds a new empty instance.
     */
    override val defaultValue: PastSummaries
        get() = PastSummaries()

    override suspend fun readFrom(input: InputStream): PastSummaries =
        try {
            // Reads the whole stream into memory before decoding.
            Json.decodeFromString(
                PastSummaries.serializer(),
                input.readBytes().decodeToString(),
            )
        } catch (
            @Suppress("TooGenericExceptionCaught", "PrintStackTrace") serialization: SerializationException,
        ) {
            serialization.printStackTrace()
            // Malformed JSON yields an empty history instead of failing; only
            // SerializationException is caught, so I/O errors still reach DataStore.
            defaultValue
        }

    override suspend fun writeTo(
        t: PastSummaries,
        output: OutputStream,
    ) {
        // Encodes the whole value and writes it in a single call.
        output.write(Json.encodeToString(PastSummaries.serializer(), t).encodeToByteArray())
    }
}
