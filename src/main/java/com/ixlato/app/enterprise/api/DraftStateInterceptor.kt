/*
 * Stamps every outgoing OkHttp request with a Draft-State header carrying the latest boolean from
 * the draft state provider. A coroutine launched at construction collects the provider's flow into
 * a field, and intercept reads that field synchronously, so requests sent before the first
 * emission carry "false". The header is only added when the request does not already have one, so
 * a value set by the caller is kept.
 */
package com.ixlato.app.enterprise.api

import com.ixlato.app.enterprise.debug.DraftStateProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor adds the global boolean flag to each request through the HEADER_DRAFT_STATE request headers.
 * draftStateFlag mirrors the latest value emitted by the draft state provider.
 */
class DraftStateInterceptor(
    coroutineScope: CoroutineScope,
    private val draftStateProvider: DraftStateProvider
) : Interceptor {

    @Volatile
    private var draftStateFlag = false

    init {
        // Collection lasts as long as the given scope; after cancellation the flag keeps its last
        // value.
        coroutineScope.launch {
            draftStateProvider.readBoolean.collect {
                draftStateFlag = it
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
            HEADER_DRAFT_STATE,
            draftStateFlag.toString()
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
        const val HEADER_DRAFT_STATE = "Draft-State"
    }
}
