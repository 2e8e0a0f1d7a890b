/*
 * The one kotlinx Json setup of the shared code: the Ktor client's content negotiation and the
 * Gozio places import decode with it. Unknown keys are skipped, and the Gozio place kinds are
 * registered so a place list decodes by its "type" field.
 */
package com.ixlato.lib.milton.shared.common

import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import kotlinx.serialization.json.Json

val sharedJson: Json = Json {
    ignoreUnknownKeys = true
    serializersModule = GozioPoi.serializersModule
}
