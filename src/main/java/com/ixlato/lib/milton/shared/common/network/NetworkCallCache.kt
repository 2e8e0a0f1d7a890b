/*
 * Caching contract keyed by string that stores bytes or text along with an auth flag; reads come
 * back as nullable flows.
 */
package com.ixlato.lib.milton.shared.common.network

import kotlinx.coroutines.flow.Flow

interface NetworkCallCache {
    fun cacheByteArray(key: String, value: ByteArray, myChartAuthed: Boolean)
    fun cacheString(key: String, value: String?, myChartAuthed: Boolean)
    fun clearCache()
    fun getCachedByteArray(key: String): Flow<ByteArray?>
    fun getCachedString(key: String): Flow<String?>
}
