/*
 * The web resources that WebViewDeepCache keeps: how long and where each may be cached
 * (CacheType, WebResourceConfig), the URL patterns eligible for caching (WebCachableResource),
 * a loaded resource (WebResource) and the loader that fetches one from the server
 * (WebResourceLoader).
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import okhttp3.CacheControl
import okhttp3.Request
import java.io.ByteArrayInputStream
import java.util.Date
import java.util.concurrent.Executors

/**
 * Where a resource may be cached: not at all, in memory only, or in memory and on disk.
 */
enum class CacheType {
    NoCache,
    PrivateRAMOnly,
    FullCache
}

/**
 * A URL pattern (a regular expression) whose matching requests may be cached.
 */
data class WebCachableResource(val urlPattern: String) {
    fun matchesRequest(request: WebResourceRequest): Boolean =
        Regex(urlPattern, RegexOption.IGNORE_CASE).containsMatchIn(request.url.toString())
}

/**
 * How one URL is cached: its key, type, expiry and the response's mime type and encoding.
 */
data class WebResourceConfig(
    val url: String,
    val cacheType: CacheType,
    val expiry: Date?,
    val mimeType: String,
    val encoding: String
) {
    val cacheKey: String = Integer.toHexString(url.hashCode())

    val configText: String
        get() = listOf(url, cacheType.name, expiry?.time?.toString() ?: "", mimeType, encoding).joinToString("\n")

    fun toResponse(content: String): WebResourceResponse =
        WebResourceResponse(mimeType, encoding, ByteArrayInputStream(content.toByteArray(charset(encoding))))
}

/**
 * A loaded resource: its cache configuration and its text.
 */
class WebResource(val config: WebResourceConfig, val content: String)

/**
 * Loads a resource from the server with the request's headers; its Cache-Control header decides
 * the cache type (no-store: none, private: memory only, else full) and max-age its expiry.
 */
object WebResourceLoader {

    private val executor = Executors.newSingleThreadExecutor()

    fun load(request: WebResourceRequest): WebResource? {
        return try {
            val builder = Request.Builder().url(request.url.toString())
            request.requestHeaders?.forEach { (name, value) -> builder.header(name, value) }
            OkHttpClientSingleton.getInstance().newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                val mediaType = body.contentType()
                val content = body.string()
                val cacheControl: CacheControl = response.cacheControl
                val cacheType = when {
                    cacheControl.noStore -> CacheType.NoCache
                    cacheControl.isPrivate -> CacheType.PrivateRAMOnly
                    else -> CacheType.FullCache
                }
                val expiry = cacheControl.maxAgeSeconds.takeIf { it >= 0 }
                    ?.let { Date(System.currentTimeMillis() + it * 1000L) }
                WebResource(
                    WebResourceConfig(
                        request.url.toString(), cacheType, expiry,
                        mediaType?.let { "${it.type}/${it.subtype}" } ?: "text/html",
                        mediaType?.charset()?.name() ?: "UTF-8"
                    ),
                    content
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    fun loadAsync(request: WebResourceRequest, onLoaded: (WebResource?) -> Unit) {
        executor.execute { onLoaded(load(request)) }
    }
}
