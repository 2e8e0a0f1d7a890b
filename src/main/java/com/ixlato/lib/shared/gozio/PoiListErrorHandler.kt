/*
 * Acts as the error callback for POI list decoding: given each JSON element that failed with its
 * exception, it marks the shared flag false and logs an error message built by the repository.
 */
package com.ixlato.lib.shared.gozio

import com.ixlato.lib.milton.shared.common.logger
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement

private class PoiListErrorHandler(
    private val allPoisDeserializedSuccessfully: Ref.BooleanRef
) : (List<Pair<JsonElement, SerializationException>>) -> Unit {
    override fun invoke(elementsThatErrored: List<Pair<JsonElement, SerializationException>>) {
        // The flag is shared by reference and is only ever set false here, so one failing batch
        // leaves it false for the caller.
        allPoisDeserializedSuccessfully.element = false
        logger.e(
            GozioSharedRepositoryImpl.poiDeserializationErrorMsg(elementsThatErrored),
            "GozioSharedRepositoryImpl"
        )
    }
}
