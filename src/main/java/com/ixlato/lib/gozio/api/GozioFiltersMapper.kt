/*
 * An Rx mapping function that parses a JSON string into a filter object, so string streams can be
 * mapped to filters.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.milton.common.filter.CommonFilter
import com.squareup.moshi.Moshi
import io.reactivex.functions.Function

internal class GozioFiltersMapper<T,R>(private val moshi: Moshi) : Function<String, T?> {
    // Parses the JSON string with Moshi's CommonFilter adapter.
    override fun apply(t: String): T? {
        // Moshi throws on malformed JSON, which errors the stream.
        return  moshi.adapter<T>(CommonFilter::class.java).fromJson(t)
    }
}
