/*
 * Adapts ProfileSettings to a DataStore Serializer that stores it as UTF-8 JSON text, like
 * PastSummariesSerializer does for the summary history.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object ProfileSettingsSerializer : Serializer<ProfileSettings> {

    override val defaultValue: ProfileSettings
        get() = ProfileSettings()

    override suspend fun readFrom(input: InputStream): ProfileSettings =
        try {
            Json.decodeFromString(ProfileSettings.serializer(), input.readBytes().decodeToString())
        } catch (serialization: SerializationException) {
            serialization.printStackTrace()
            defaultValue
        }

    override suspend fun writeTo(t: ProfileSettings, output: OutputStream) {
        output.write(Json.encodeToString(ProfileSettings.serializer(), t).encodeToByteArray())
    }
}
