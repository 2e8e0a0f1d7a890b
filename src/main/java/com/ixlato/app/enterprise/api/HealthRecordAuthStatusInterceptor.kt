/*
 * Adds an Epic-Authenticated header to every request, telling the server whether the user is
 * signed in through either MyChart or provider login. A coroutine started at construction combines
 * both providers' auth flows and reduces them to one boolean field, which intercept reads without
 * suspending. Until both flows have emitted, combine produces nothing, so the header reads
 * "false". A header already present on the request is left untouched.
 */
package com.ixlato.app.enterprise.api

import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor intercepts all calls to our api.
 * Adds the HEADER_MYCHART_AUTH header to every request.
 * Every request has the boolean flag indicating if the user is authenticated with mychart or provider login.
 */
class HealthRecordAuthStatusInterceptor(
    coroutineScope: CoroutineScope,
    private val myChartAuthStatusProvider: MyChartAuthStatusProvider,
    private val providerLoginProvider: ProviderLoginProvider
) : Interceptor {

    @Volatile
    private var authStatus: Boolean = false

    init {

        coroutineScope.launch {
            // combine emits a new pair whenever either flow emits, but only after each has emitted
            // at least once; for example, MyChart false and provider login true gives authStatus
            // true.
            combine(
                myChartAuthStatusProvider.authStatusFlow,
                providerLoginProvider.authStatusFlow
            ) { isMyChartAuthenticated, isProviderLoginAuthenticated ->
                isMyChartAuthenticated to isProviderLoginAuthenticated
            }.collect {
                authStatus = it.first || it.second
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        addHeaderIfValid(
            builder,
            request.headers.toMultimap(),
            HEADER_MYCHART_AUTH,
            authStatus.toString()
        )
        return chain.proceed(builder.build())
    }

    private fun addHeaderIfValid(
        builder: Request.Builder,
        currentHeaders: Map<String, List<String>>,
        headerName: String,
        headerValue: String?
    ) {
        // Only add the header when it has a value and the request doesn't already carry it
        if (!headerValue.isNullOrEmpty() && currentHeaders[headerName.lowercase()].isNullOrEmpty()) {
            builder.addHeader(headerName, headerValue)
        }
    }

    companion object {
        const val HEADER_MYCHART_AUTH = "Epic-Authenticated"
    }
}
