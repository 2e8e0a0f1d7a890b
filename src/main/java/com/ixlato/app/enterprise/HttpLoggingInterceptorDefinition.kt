/*
 * Builds an HTTP logging interceptor that writes each line to Timber under the "API" tag; at level
 * NONE it logs nothing.
 */
package com.ixlato.app.enterprise

import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import timber.log.Timber

internal val HttpLoggingInterceptorDefinition: Scope.(ParametersHolder) -> HttpLoggingInterceptor = {
    HttpLoggingInterceptor { Timber.tag("API").d(it) }
            .setLevel(HttpLoggingInterceptor.Level.NONE)
}
