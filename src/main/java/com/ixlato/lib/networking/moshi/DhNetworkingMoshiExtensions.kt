/*
 * Adds Rx operators that turn each emitted JSON string into a value through a Moshi adapter chosen
 * by the reified type argument. If fromJson yields null, RxJava's map signals a
 * NullPointerException.
 */
package com.ixlato.lib.networking.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.reactivex.Observable
import io.reactivex.Single

inline fun <reified T> Observable<String>.mapMoshiAdapter(
    moshi: Moshi
): Observable<T> {
    return map { moshi.adapter(T::class.java).fromJson(it) }
}

inline fun <reified T> Single<String>.mapMoshiAdapter(
    moshi: Moshi
): Single<T> {
    return map { moshi.adapter(T::class.java).fromJson(it) }
}

inline fun <reified T> Observable<String>.mapListMoshiAdapter(
    moshi: Moshi
): Observable<List<T>> {
    return map {
        // A List-of-T type is built at runtime because List::class.java alone would lose the
        // element type.
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, T::class.java))
            .fromJson(it)
    }
}

inline fun <reified T> Single<String>.mapListMoshiAdapter(
    moshi: Moshi
): Single<List<T>> {
    return map {
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, T::class.java))
            .fromJson(it)
    }
}
