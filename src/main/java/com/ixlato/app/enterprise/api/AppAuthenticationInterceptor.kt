/*
 * Adds app headers to outgoing OkHttp requests, but only for URLs the ApiProvider accepts; other
 * requests go on unchanged. For an accepted URL it reads the current headers once. It then adds
 * the auth token, app version, time zone, language and a fixed client name through
 * addHeaderIfValid, and proceeds with the rebuilt request. The companion also exposes a smaller
 * header map built from the same sources.
 */
package com.ixlato.app.enterprise.api

import android.content.Context

import com.ixlato.lib.component.utils.DhUtils

import java.util.Date
import java.util.TimeZone

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AppAuthenticationInterceptor(
    private val context: Context,
    private val apiProvider: ApiProvider
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val url = originalRequest.url.toString()
        return if (apiProvider.isWhiteListedUrl(url)) {
            val newRequestBuilder: Request.Builder = originalRequest.newBuilder()
            val currentHeaders: Map<String, List<String>> = originalRequest.headers.toMultimap()

            newRequestBuilder.addHeaderIfValid(
                currentHeaders = currentHeaders,
                name = HEADER_AUTHORIZATION,
                value = apiProvider.authToken
            )
            newRequestBuilder.addHeaderIfValid(
                currentHeaders = currentHeaders,
                name = HEADER_APP_VERSION,
                value = getAppVersion(context)
            )
            newRequestBuilder.addHeaderIfValid(
                currentHeaders = currentHeaders,
                name = HEADER_TIME_ZONE,
                value = timeZone
            )
            newRequestBuilder.addHeaderIfValid(
                currentHeaders = currentHeaders,
                name = HEADER_ACCEPT_LANGUAGE,
                value = apiProvider.acceptLanguage
            )
            newRequestBuilder.addHeaderIfValid(
                currentHeaders = currentHeaders,
                name = HEADER_CLIENT_NAME,
                value = "livewell"
            )

            val newRequest = newRequestBuilder.build()
            chain.proceed(newRequest)
        } else {
            chain.proceed(originalRequest)
        }
    }

    private fun Request.Builder.addHeaderIfValid(
        currentHeaders: Map<String, List<String>>,
        name: String,
        value: String?
    ) {
        // Null or empty values add nothing, so a missing auth token or language leaves that header
        // out. The name lookup uses the map taken before any additions.
        if (!value.isNullOrEmpty() && currentHeaders[name.lowercase()].isNullOrEmpty()) {
            addHeader(name, value)
        }
    }

    companion object {
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_APP_VERSION = "AppVersion"
        const val HEADER_TIME_ZONE = "Time-Zone"
        const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        const val HEADER_CLIENT_NAME = "Client-Name"

        /**
         * Recomputed on each read: the zone's short name, in its daylight form when the current
         * instant falls in daylight time, so the value can change across a transition.
         */
        val timeZone: String
            get() {
                val tz = TimeZone.getDefault()
                return tz.getDisplayName(
                    /* daylight= */ tz.inDaylightTime(Date()),
                    /* style= */ TimeZone.SHORT
                )
            }

        /**
         * Unlike the interceptor, this always includes the authorization entry, using an empty
         * string when no token is stored. It omits time zone, language and client name.
         */
        fun getWhiteListedHeaders(context: Context, apiProvider: ApiProvider): Map<String, String> {
            return mapOf(
                HEADER_AUTHORIZATION to (apiProvider.authToken ?: ""),
                HEADER_APP_VERSION to getAppVersion(context)
            )
        }

        private fun getAppVersion(context: Context): String = DhUtils.getVersionName(context)
    }
}
