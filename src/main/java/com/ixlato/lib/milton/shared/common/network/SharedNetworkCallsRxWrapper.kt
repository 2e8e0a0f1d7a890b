/*
 * Exposes the repository's cached network results as RxJava Observables of strings. Each call
 * turns the repository's coroutine Flow into an Observable, replaces null payloads with empty
 * strings and then drops blank values through one shared predicate, so subscribers only ever see
 * non-blank text.
 */
package com.ixlato.lib.milton.shared.common.network

import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.functions.Predicate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

/** An Rx wrapper around [SharedNetworkCallsRepository]. */
class SharedNetworkCallsRxWrapper(
    private val sharedNetworkCallsRepository: SharedNetworkCallsRepository,
) {

    @CheckReturnValue
    fun getAndCacheNetworkCallRxString(
        path: String,
        queryParameters: Map<String, Any?> = mapOf(),
    ): Observable<String> {
        // Rx streams cannot carry null, so a null payload becomes "" here and is then removed by
        // the filter below.
        return sharedNetworkCallsRepository
            .getAndCacheNetworkCallByString(
                endPoint = path,
                queryParameters = queryParameters,
            )
            .map { it ?: "" }
            .asObservable()
            .filter(cacheNotNull)
    }

    @CheckReturnValue
    fun getAndCacheNetworkCallRxByteArray(
        path: String,
    ): Observable<String> {
        // The bytes are decoded as UTF-8 text, so binary responses reach subscribers as strings
        // too.
        return sharedNetworkCallsRepository
            .getAndCacheNetworkCallByByteArray(
                endPoint = path,
            )
            .map { it?.decodeToString() ?: "" }
            .asObservable()
            .filter(cacheNotNull)
    }
}

/**
 * Blank means empty or whitespace-only, so an empty cache emits nothing rather than an error.
 */
private val cacheNotNull = Predicate<String> { !it.isBlank() }
