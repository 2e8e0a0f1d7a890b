/*
 * Turns a ResponseBody into an object through a Moshi adapter. Parsing is deferred until the
 * returned Single is subscribed.
 */
package com.ixlato.lib.gozio.api

import com.squareup.moshi.JsonAdapter

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * A convenience method that turns the HTTP response body into an object using the given
 * [JsonAdapter]. It protects against nullability while also performing error tracking.
 */
@CheckReturnValue
fun <T> ResponseBody.responseBodyToObject(
    jsonAdapter: JsonAdapter<T>,
    defaultObject: T
): Single<T> {
    return Single.fromCallable {
        // A parse exception is logged and a null result from fromJson is kept. Both then fall back
        // to defaultObject, so the Single never errors.
        runCatching {
            use { jsonAdapter.fromJson(it.source()) }
        }.onFailure {
            Timber.e(it)
        }.getOrNull() ?: defaultObject
    }
}
