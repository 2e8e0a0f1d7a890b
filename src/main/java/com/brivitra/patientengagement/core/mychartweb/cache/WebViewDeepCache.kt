package com.brivitra.patientengagement.core.mychartweb.cache

import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [WebViewDeepCache] is a caching system for web resources.
 *
 * It caches and serves responses from memory or disk, and manages resources based on
 * their cache type ([CacheType]).
 */
object WebViewDeepCache {

    private val siteUrls = mutableListOf<String>()
    private val cachingEnabled = AtomicBoolean(false)
    private var cacheableResources: List<WebCachableResource> = listOf()


    private val configsByUrl = mutableMapOf<String, WebResourceConfig>()

    // 8 means 1/8 of the max memory (in KB)
    private const val CACHE_SIZE_DIVISOR = 8

    private val memoryCache: LruCache<String, String> =
            object : LruCache<String, String>(Runtime.getRuntime().maxMemory().div(1024).toInt() / CACHE_SIZE_DIVISOR) {
                override fun sizeOf(key: String, value: String): Int {
                    // Each entry is weighed in kilobytes, at two bytes per character, the width of
                    // a UTF-16 char.
                    return (2 * value.length + 1023) / 1024
                }
            }

    private val noCacheUrls = mutableListOf<String>()
    private var maxDiskUsage: Long = 100000000

    /**
     * This runs once, when the object is first used, so files left over from earlier runs count
     * toward the limit. After that, addDiskUsage and deleteFile keep it up to date.
     */
    private var diskUsage: Long = computeDiskUsage()

    /**
     * Add a base site URL (e.g., "https://mychart.example.com") to allow caching for.
     */
    private fun addSiteUrl(siteUrl: String) {
        siteUrls.add(siteUrl)
    }

    /**
     * Add a base site URL (e.g., "https://mychart.example.com") from a jump token
     * register that site with [WebViewDeepCache] to allow caching for.
     */
    @JvmStatic
    fun addSiteFromJumpUrl(jumpTokenUrl: String?){
        // While caching is off, no site is registered, so turning caching on later does not
        // restore sites seen before.
        if(!cachingEnabled.get()) { return }
        if (!jumpTokenUrl.isNullOrBlank()) {
            // Find the index where "/authentication" starts.
            val authIndex = jumpTokenUrl.indexOf("/authentication")
            // If not found, then no site URL can be determined.
            if (authIndex == -1) return
            // Extract the substring from the beginning to the start of "/authentication".
            val siteEndpoint = jumpTokenUrl.substring(0, authIndex)
            // Add the extracted endpoint.
            addSiteUrl(siteEndpoint)
        }
    }

    private fun cacheToDisk(resourse: WebResource) {
        val cacheDir = getCacheDirectory() ?: return
        // This is only an estimate at two bytes per character. The UTF-8 file can be smaller or
        // larger, so the real usage is checked again after writing.
        val resourceSize = resourse.content.length * 2

        // Check if adding the new resource would exceed the max disk usage
        if (diskUsage + resourceSize >= maxDiskUsage) {
            return
        }

        val configFile = File(cacheDir, resourse.config.cacheKey + ".config")
        val dataFile = File(cacheDir, resourse.config.cacheKey + ".data")
        val filesToUpdate = listOf(configFile, dataFile)

        try {
            configFile.writeText(resourse.config.configText, Charsets.UTF_8)
            dataFile.writeText(resourse.content, Charsets.UTF_8)
        } catch (e: Exception) {
            // A failed write removes both files, so no ".config" is left without its ".data". The
            // usage counter was never raised, so it is left unchanged.
            configFile.delete()
            dataFile.delete()
            return
        }

        // The real file lengths are added here, not the estimate.
        addDiskUsage(filesToUpdate)

        // if the initial estimation was wrong, clean up the cache write
        if (diskUsage > maxDiskUsage) {
            deleteFile(configFile)
            deleteFile(dataFile)
        }
    }

    private fun computeDiskUsage(): Long {
        val dir = getCacheDirectory()
        // With no directory or a failed listing, usage starts at 0.
        return dir?.listFiles()?.sumOf { it.length() } ?: 0L
    }

    /**
     * Removes any cached items that are only in RAM (non-persistent).
     *
     * This function iterates over any cached items that are not backed by disk
     * (identified by their configuration cache type) and removes them from the memory cache.
     */
    @JvmStatic
    fun clearRamCache() {
        if(!cachingEnabled.get()) { return }
        // filter builds a separate map, so entries can be removed from configsByUrl while looping
        // over it.
        configsByUrl.filter { it.value.cacheType == CacheType.PrivateRAMOnly }.forEach { configsByUrl.remove(it.key)?.cacheKey?.let { key -> memoryCache.remove(key) } }
    }

    /**
     * This clears the disk cache. [clearCache] will clear both memory and disk cache.
     */
    @JvmStatic
    fun clearDiscCache() {
        // deleteFile is used here so that diskUsage drops along with each file.
        getCacheDirectory()?.listFiles()?.forEach { deleteFile(it) }
    }

    /**
     * This clears the configs of the cache. [clearCache] will clear both memory and disk cache, and the configurations that bind urls to cache config.
     */
    @JvmStatic
    fun clearConfigs() {
        configsByUrl.clear()
    }

    /**
     * This clears all the cache and configurations [configsByUrl], memory cache, and disk.
     */
    @JvmStatic
    fun clearCache() {
        clearConfigs()
        memoryCache.evictAll()
        clearDiscCache()
    }

    private fun getCacheDirectory(): File? {
        val appContext = getApplicationComponentAPI()?.getAppContext() ?: return null

        // The directory is created on every call if it is missing. Without an application context
        // there is no directory.
        return File(
                FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(appContext),
                "WebCache"
        ).also { it.mkdirs() }
    }

    /**
     * Checks if we can serve a cached response for the given WebResourceRequest.
     * @param request The WebResourceRequest to check against the cache.
     * @return a WebResourceResponse if the request can be served from cache, otherwise null.
     */
    internal fun getCachedResponse(request: WebResourceRequest?): WebResourceResponse? {
        request ?: return null
        // Lookups use the exact full URL string, so a URL that has never been stored always
        // misses.
        val config = configsByUrl[request.url.toString()] ?: return null
        when (config.cacheType) {
            CacheType.NoCache -> {
                return null
            }
            CacheType.PrivateRAMOnly -> {
                // A RAM-only entry with no expiry never expires.
                if (config.expiry?.let { DateUtil.isExpired(it) } == true) return null
            }
            CacheType.FullCache -> {
                // A full-cache entry with no expiry is never served.
                val expiry = config.expiry ?: return null
                if (DateUtil.isExpired(expiry)) return null
            }
        }
        // Try memory cache first
        val memCache = memoryCache.get(config.cacheKey)
        // A blank value is treated as a miss.
        if (!memCache.isNullOrBlank()) {
            return config.toResponse(memCache)
        }
        // Fallback: attempt to load from disk
        val cacheFile = File(getCacheDirectory(), config.cacheKey + ".data")
        if (cacheFile.exists()) {
            val content = cacheFile.readText(Charsets.UTF_8)
            if (content.isNotBlank()) {
                // A hit on disk is put back into memory, so entries evicted from RAM return on the
                // next read.
                memoryCache.put(config.cacheKey, content)
                return config.toResponse(content)
            }
        }
        return null
    }

    /**
     * Tries to shouldInterceptRequest for a WebResourceRequest.
     * @param request The WebResourceRequest to try intercepting.
     * @param loadAndCacheLater flag indicating to load asynchronously and cache the request for later [true], or to block and return the response [false]
     * @return a WebResourceResponse if the request can be cached based on current cache, otherwise null.
     */
    @JvmStatic
    fun shouldInterceptRequest(request: WebResourceRequest?, loadAndCacheLater: Boolean = false): WebResourceResponse? {
        if(!cachingEnabled.get()) return null
        return loadResponse(request, loadAndCacheLater)
    }

    /**
     * Configures the [WebViewDeepCache] with the provided resources, maximum disk usage, and enabled state.
     *
     * @param cacheableResources List of url patterns with expirations to make eligible for caching.
     * @param maxDiscUsage Maximum disk usage allowed for caching.
     * @param enabled Whether the caching is enabled.
     */
    @JvmStatic
    fun configure(cacheableResources: List<WebCachableResource>,
                  maxDiscUsage: Long,
                  enabled: Boolean) {
        this.cacheableResources = cacheableResources
        this.maxDiskUsage = maxDiscUsage
        onEnabledChanged(enabled)
    }

    /**
     * Sets whether caching is enabled. Currently has no effect.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun setCachingEnabled(enabled: Boolean) {
    }

    /**
     * This is a check to determine if we will pull from cache or to just shouldInterceptRequest regardless.
     * @param request The WebResourceRequest to check for being cacheable
     * @return whether the [request] is not marked as uncacheable, matches one of the siteUrls, and matches one of the cacheable resources.
     */
    private fun isCacheableRequest(request: WebResourceRequest): Boolean {
        // URLs that once loaded as NoCache are skipped before any pattern matching.
        if (noCacheUrls.contains(request.url.toString())) return false
        // If the siteUrls is empty, return false; otherwise, check if any URL matches.
        return siteUrls.any { siteUrl ->
            request.url.toString().startsWith(siteUrl, true)
        } && (cacheableResources.any { it.matchesRequest(request) })
    }

    /**
     * This is called when the caching is enabled or disabled.
     */
    private fun onEnabledChanged(enabled: Boolean) {
        setCachingEnabled(enabled)
    }

    /**
     * This is a function used to determine if a request can be cached, and if cached, return said cache.
     * If the request is not cached, then the request is loaded, either asynchronously and stored for use later,
     * or synchronously and returned.
     * @param request The WebResourceRequest to check for being cacheable
     * @param loadAndCacheLater flag indicating to load asynchronously and cache the request for later [true], or to block and return the response [false]
     * @return a WebResourceResponse if the request can be cached based on current cache, otherwise null.
     */
    private fun loadResponse(request: WebResourceRequest?, loadAndCacheLater: Boolean): WebResourceResponse? {
        if(request != null && isCacheableRequest(request)) {
            val cachedResponse = getCachedResponse(request)
            if (cachedResponse != null) return cachedResponse
            // The async path returns null, so this request goes to the network. The loaded result
            // is stored for the next request.
            return if (loadAndCacheLater) {
                WebResourceLoader.loadAsync(request) { resource ->
                    onResourceLoaded(resource)
                }
                null
            } else {
                val resource = WebResourceLoader.load(request)
                if (resource != null) {
                   storeResource(resource)
                   // The response is read back through getCachedResponse so the cache-type and
                   // expiry rules still apply. A NoCache resource returns null here.
                   return getCachedResponse(request)
                }
                null
            }
        }
        return null
    }

    private fun onResourceLoaded(resource: WebResource?){
        resource?.let {
            storeResource(it)
        }
    }

    private fun deleteFile(file: File) {
        // The length must be read before deleting, because a deleted file reports 0.
        diskUsage -= file.length()
        file.delete()
    }

    private fun storeResource(resource: WebResource) {
        val cacheType = resource.config.cacheType
        // Once recorded here, the URL is rejected by isCacheableRequest. The list is not
        // de-duplicated.
        if (cacheType == CacheType.NoCache) noCacheUrls.add(resource.config.url)
        // A reload replaces the stored config for that URL.
        configsByUrl[resource.config.url] = resource.config
        memoryCache.put(resource.config.cacheKey, resource.content)
        // Only FullCache resources reach disk. PrivateRAMOnly resources stay in memory only.
        if (cacheType == CacheType.FullCache) cacheToDisk(resource)
    }

    private fun addDiskUsage(files: List<File>) {
        diskUsage += files.sumOf { it.length() }
    }
}
