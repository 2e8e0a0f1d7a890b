/*
 * Appends the provider's API password as a query parameter to OkHttp requests whose URL contains
 * the provider's base URL, and passes every other request on unchanged.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.component.di.koin
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the API password as a query parameter to requests aimed at the library's base URL.
 */
internal class HealthLibraryCoffeyApiInterceptor : Interceptor {

    /**
     * Resolved from Koin on first access, so the provider must be registered before the first
     * request arrives.
     */
    private val provider: HealthLibraryCoffeyProvider by koin.inject()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        // Case-insensitive substring test on the full URL text, so the base URL may match anywhere
        // in it.
        return if (request.url.toString().contains(provider.baseUrl, true)) {
            val url = request.url.newBuilder()
                .addQueryParameter(API_KEY_GET_PARAM_NAME, provider.apiPassword)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        } else {
            chain.proceed(request)
        }
    }

    companion object {
        private const val API_KEY_GET_PARAM_NAME = "nRApiPassword"
    }
}
