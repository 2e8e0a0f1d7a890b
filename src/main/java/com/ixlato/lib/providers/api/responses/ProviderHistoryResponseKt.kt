/*
 * Builds a new Moshi on every call; common action subtypes are registered before the reflective
 * Kotlin factory, so their adapters are consulted first.
 */
@file:JvmName("ProviderHistoryResponseKt")

package com.ixlato.lib.providers.api.responses

import com.ixlato.lib.common.action.addCommonActionsSubtypes
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

internal fun getMoshi(): Moshi {
    return Moshi.Builder()
        .addCommonActionsSubtypes()
        .add(KotlinJsonAdapterFactory())
        .build()
}
