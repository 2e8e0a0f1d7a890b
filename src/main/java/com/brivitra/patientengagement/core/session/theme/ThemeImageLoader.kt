/*
 * Downloads one SVG symbol library from the base directory when constructed, then rasterizes its
 * symbols into bitmaps on request. While the download runs, requestImage queues callers under
 * statusLock, and the success or error handler drains that queue. Rasterization runs on a single
 * worker thread, and listeners are called on the main dispatcher. Bitmaps go into a process-wide
 * LRU cache keyed by library URL plus symbol key, which getCachedImage reads without waiting.
 */
package com.brivitra.patientengagement.core.session.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.images.ImageLoader.ILoadingListener
import com.brivitra.patientengagement.core.images.svg.URLSVGFileWebServiceAPI
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.svgrasterizer.RasterizeResponse
import com.brivitra.patientengagement.svgrasterizer.SvgFile
import com.brivitra.patientengagement.svgrasterizer.SvgRasterizer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loader that, when initiates, loads an SVG library from a given image path, queues any image requests
 * while in progress, and responds with an image, or null.
 */
internal class ThemeImageLoader(baseImageDirectory: String) {
    companion object {
        private const val CACHE_SIZE_FRACTION = 8
        /**
         * Capacity is one eighth of the maximum heap, counted in KiB: with a 256 MiB heap, 262144
         * / 8 = 32768 KiB.
         */
        private val svgCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(
            (Runtime.getRuntime().maxMemory() / 1024).toInt() / CACHE_SIZE_FRACTION
        ) {
            // Each entry costs its byte count in KiB, rounded up to match the capacity unit: a
            // 40000-byte bitmap costs 40.
            override fun sizeOf(key: String, value: Bitmap?): Int {
                return ceil(((value?.byteCount ?: 0) / 1024f).toDouble()).toInt()
            }
        }

        /**
         * Store the given bitmap in the cache, scoped by the provided SVG file
         */
        private fun cacheImageFor(svg: SvgFile?, key: String, image: Bitmap?) {
            val cacheKey = cacheKeyFor(svg, key) ?: return
            if (image == null) {
                svgCache.remove(cacheKey)
            } else {
                svgCache.put(cacheKey, image)
            }
        }

        private fun cacheKeyFor(svg: SvgFile?, key: String): String? {
            val url = svg?.url ?: return null
            // Scopes keys by library so instances share the cache safely: url "base/library.svg"
            // and key "logo" give "base/library.svg#logo"; a null url disables caching.
            return "$url#$key"
        }

        /**
         * Fetch and return a cached image scoped to the provided SVG file or null
         */
        private fun fetchCachedImage(svg: SvgFile?, key: String): Bitmap? {
            val cacheKey = cacheKeyFor(svg, key) ?: return null
            return svgCache.get(cacheKey)
        }
    }

    /**
     * A single thread, so rasterizations run one at a time in the order they were submitted.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(1)

    private var loadStatus: ImageLoadStatus
    private val statusLock = Any()
    /**
     * Holds requests made while the status is LOADING; only touched under statusLock.
     */
    private val pendingRequests = ArrayList<Pair<String, ILoadingListener?>>()
    private var svgPath: String
    private var svgFile: SvgFile?

    init {
        svgFile = null
        svgPath = baseImageDirectory
        loadStatus = ImageLoadStatus.UNKNOWN

        // Begin loading
        loadSvgLibrary()
    }

    private fun getApplicationContext(): Context? {
        val appComponent: IApplicationComponentAPI? = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return appComponent?.getAppContext()
    }

    private fun dispatchImageLoad(key: String, listener: ILoadingListener?) {
        // Reads the library once, so the check and the queued task use the same object; with no
        // library, the listener fails on the caller's thread.
        val currentSvg = svgFile
        if (currentSvg != null) {
            executor.execute {
                loadAndNotify(currentSvg, key, listener)
            }
        } else {
            listener?.onFailure()
        }
    }

    private fun loadAndNotify(svg: SvgFile, key: String, listener: ILoadingListener?) {
        val response = svg.rasterize(key)
        cacheImageFor(svgFile, key, response.bitmap)
        CoroutineScope(Dispatchers.Main).launch {
            // A bitmap returned with any errors still counts as a failure, even though it was
            // cached above.
            if (response.bitmap == null || response.errors.isNotEmpty()) {
                listener?.onFailure()
            } else {
                // The drawable needs the application's resources; with no context, neither
                // callback runs.
                getApplicationContext()?.let { context ->
                    listener?.onLoaded(BitmapDrawable(context.resources, response.bitmap))
                }
            }
        }
    }

    private fun onLibraryLoaded(libraryUrl: String, svg: SvgFile) {
        // The URL is set before the library is published, so later requests can build cache keys
        // from it.
        svg.url = libraryUrl
        // This locks on a dedicated object shared by every reader and writer of the load status.
        synchronized(statusLock) {
            // Status and library are set before draining, so each dispatch below rasterizes
            // instead of failing. Menu preloads reach the worker ahead of the queued requests.
            loadStatus = ImageLoadStatus.SUCCESS
            svgFile = svg
            preloadMenuImages()

            for ((key, listener) in pendingRequests) {
                dispatchImageLoad(key, listener)
            }
            pendingRequests.clear()
        }
    }

    private fun onLibraryLoadFailed(error: WebServiceFailedException) {
        synchronized(statusLock) {
            loadStatus = ImageLoadStatus.FAILURE
            // svgFile is still null here, so each pending listener gets onFailure right away on
            // this handler's thread.
            for ((key, listener) in pendingRequests) {
                dispatchImageLoad(key, listener)
            }
            pendingRequests.clear()
        }
    }

    private fun loadSvgLibrary() {
        if (!SvgRasterizer.isEnabled) {
            synchronized(statusLock) { loadStatus = ImageLoadStatus.FAILURE }
            return
        }

        synchronized(statusLock) { loadStatus = ImageLoadStatus.LOADING }

        // Plain concatenation, so the directory must end with a separator: "assets/" gives
        // "assets/library.svg".
        val libraryUrl = "${svgPath}library.svg"
        URLSVGFileWebServiceAPI.getInstance()?.createWebService(libraryUrl)
            ?.withSuccessHandler { svg ->
                onLibraryLoaded(libraryUrl, svg)
            }
            ?.withErrorHandler { error ->
                onLibraryLoadFailed(error)
            }
            ?.run() ?: run {
            // Reached when the call chain yields null. Nothing can be queued yet, because this
            // runs from the constructor.
            synchronized(statusLock) { loadStatus = ImageLoadStatus.FAILURE }
        }
    }

    private fun preloadMenuImages() {
        if (getApplicationContext() == null) return
        svgFile?.symbols?.keys?.filterNotNull()?.forEach { key ->
            if (key.lowercase(Locale.ROOT).contains("menu")) {
                dispatchImageLoad(key, null)
            }
        }
    }

    /**
     * Gets the names of all the keys loaded from the library.  This method is thread-safe and will
     * return an empty array if the load has not started or completed yet.
     */
    val availableImageKeys: List<String>
        get() {
            val availableKeys = ArrayList<String>()
            synchronized(statusLock) {
                if (loadStatus == ImageLoadStatus.SUCCESS) {
                    availableKeys.addAll(svgFile?.symbols?.keys?.filterNotNull() ?: emptyList())
                }
            }
            return availableKeys
        }


    /**
     * Initiates a request for an image symbol with the given key.  This method is thread-safe and
     * may be called from any UI or worker thread.  When the request completes, the method provided
     * in `listener` will be invoked.
     */
    fun requestImage(key: String?, listener: ILoadingListener) {
        if (key == null) {
            listener.onFailure()
            return
        }

        synchronized(statusLock) {
            if (loadStatus == ImageLoadStatus.SUCCESS) {
                dispatchImageLoad(key, listener)
            } else if (loadStatus == ImageLoadStatus.FAILURE || loadStatus == ImageLoadStatus.UNKNOWN) {
                // UNKNOWN is replaced before the constructor returns; grouping it with FAILURE
                // means a request is queued only while a load is under way.
                listener.onFailure()
            } else {
                pendingRequests.add(Pair(key, listener))
            }
        }
    }

    fun getCachedImage(key: String?): Bitmap? {
        // Reads the library without the lock; before a successful load the key, and so the result,
        // is null.
        return key?.let { fetchCachedImage(svgFile, it) }
    }

    fun requestLocalImage(key: String?, listener: ((RasterizeResponse) -> Unit)) {
        if (key == null) {
            listener(RasterizeResponse(key, null, listOf("Invalid Key")))
            return
        }

        synchronized(statusLock) {
            if (loadStatus == ImageLoadStatus.SUCCESS) {
                executor.execute {
                    loadLocalImage(key, listener)
                }
                // Returns from requestLocalImage itself, leaving the synchronized block, so the
                // fallback below is skipped.
                return
            }
        }
        // Any other status fails at once, LOADING included; local requests are never queued.
        listener(RasterizeResponse(key, null, listOf("SVGS not loaded")))
    }

    private fun loadLocalImage(key: String, listener: ((RasterizeResponse) -> Unit)) {
        // Rasterizes on the worker thread but, unlike loadAndNotify, caches nothing.
        val response : RasterizeResponse? = svgFile?.rasterize(key)
        CoroutineScope(Dispatchers.Main).launch {
            if(response==null){
                listener(RasterizeResponse(key,null, listOf("Invalid SVG File")))
            }else{
                listener(response)
            }
        }
    }
}
