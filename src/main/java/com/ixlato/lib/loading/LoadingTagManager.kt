/*
 * Counts open loading requests per LoadingType and per tag, and reports through loadingCallback
 * whether any request of a type is still open. toggleLoading adds or removes one entry in the
 * tag's queue. It then sums the queues of every tag under that type, and the callback receives
 * true while that sum is above zero. stopLoadingByTag and stopAllLoading clear queues and send
 * false directly, without summing.
 */
package com.ixlato.lib.loading

import java.util.PriorityQueue
import java.util.Queue
import timber.log.Timber

class LoadingTagManager {
    // Map<LoadingType, Map<tag, Queue<Int>>>
    private val progressQueue: MutableMap<LoadingType, MutableMap<String, Queue<Int>>> = mutableMapOf()
    private var loadingCallback: LoadingCallback? = null

    /**
     * Set this before toggling. While it is null, counts still change but nothing is notified.
     */
    fun setLoadingCallback(callback: LoadingCallback?) {
        loadingCallback = callback
    }

    fun toggleLoading(tag: String, type: LoadingType, wantToShow: Boolean) {
        val show = showLoading(tag, type, wantToShow)
        loadingCallback?.toggleLoadingCallback(type, show)
    }

    private fun showLoading(
            tag: String,
            loadingType: LoadingType,
            show: Boolean
    ): Boolean {
        val loadingMap: MutableMap<String, Queue<Int>> = getLoadingMap(loadingType)
        val loadingQueue: Queue<Int> = getLoadingQueue(loadingMap, tag)
        when (show) {
            true -> {
                // The pushed value is only a marker; only the queue size matters. For example,
                // three shows on tag "a" and one on tag "b" give a total of 4.
                loadingQueue.add(loadingQueue.count() + 1)
            }
            // A hide on an empty queue is ignored, so counts never go below zero.
            false -> if (loadingQueue.count() > 0) loadingQueue.remove()
        }
        var count = 0
        loadingMap.entries.forEach { pair ->
            count += pair.value.size
        }
        // Continuing the example, one hide on "b" leaves a total of 3, so the callback still gets
        // true.
        val result = count > 0
        Timber.d("tag: $tag type: ${loadingType::class.java.simpleName} show: $show count: $count")
        return result
    }

    private fun getLoadingQueue(
            loadingMap: MutableMap<String, Queue<Int>>,
            tag: String
    ): Queue<Int> = loadingMap[tag] ?: run {
        val queue = PriorityQueue<Int>()
        loadingMap[tag] = queue
        queue
    }

    private fun getLoadingMap(loadingType: LoadingType): MutableMap<String, Queue<Int>> =
            progressQueue[loadingType] ?: run {
                val map: MutableMap<String, Queue<Int>> = mutableMapOf()
                progressQueue[loadingType] = map
                map
            }

    fun stopLoadingByTag(tagToStop: String, loadingTypeToStop: LoadingType? = null) {
        progressQueue.entries.forEach{ progressMapEntry ->
            val loadingType = progressMapEntry.key
            progressMapEntry.value.entries.forEach { progressEntry ->
                val tag = progressEntry.key
                val queue = progressEntry.value
                if (tag == tagToStop && (loadingTypeToStop == null || loadingType == loadingTypeToStop)) {
                    Timber.d("stopping all loading for tag: $tag type: ${loadingType::class.java.simpleName}")
                    // false is sent for this type whatever the other tags under the same type
                    // still hold.
                    loadingCallback?.toggleLoadingCallback(loadingType, false)
                    queue.clear()
                }
            }
        }
    }
    
    /**
     * A null type clears every type and sends false once per type. Otherwise only the matching
     * type is cleared.
     */
    fun stopAllLoading(loadingType: LoadingType? = null) {
        when(loadingType) {
            null -> {
                progressQueue.entries.forEach { entry ->
                        entry.value.clear()
                        loadingCallback?.toggleLoadingCallback(entry.key, false)
                    }
            }
            else -> {
                progressQueue.entries.forEach { entry ->
                    if (entry.key == loadingType) {
                        entry.value.clear()
                        loadingCallback?.toggleLoadingCallback(entry.key, false)
                    }
                }
            }
        }
    }

    interface LoadingCallback {
        fun toggleLoadingCallback(loadingType: LoadingType, show: Boolean)
    }
}
