/*
 * Implements NetworkCallCache without keeping anything: the writes and clearCache do nothing, and
 * each read emits a single null and then completes.
 */
package com.ixlato.lib.milton.shared.common.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

object NetworkCallNoCacheImpl: NetworkCallCache {
    override fun getCachedString(key: String): Flow<String?> =
        flowOf(null)

    override fun getCachedByteArray(key: String): Flow<ByteArray?> =
        flowOf(null)

    override fun cacheByteArray(key: String, value: ByteArray, myChartAuthed: Boolean) {}

    override fun cacheString(key: String, value: String?, myChartAuthed: Boolean) {
    }

    override fun clearCache() {

    }
}
