/*
 * Converts values of any serializable type to and from JSON text for a SQLDelight string column,
 * catching serialization errors instead of throwing.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

internal class GenericJsonColumnAdapter<T : Any>(
    private val strategy: KSerializer<T>,
    private val defaultOnDecodeFailure: T
) : ColumnAdapter<T, String> {

    /**
     * Any decode failure yields the fixed fallback value given at construction.
     */
    override fun decode(databaseValue: String): T =
        runCatching { Json.decodeFromString(strategy, databaseValue) }
            .getOrDefault(defaultOnDecodeFailure)

    override fun encode(value: T): String =
        runCatching { Json.encodeToString(strategy, value) }
            .getOrDefault("")
}
