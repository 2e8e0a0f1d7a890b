/*
 * Contract for clicked-link storage, with suspend calls for one-shot reads and writes and Flow
 * calls for streams of results.
 */
package com.ixlato.lib.shared.links

import kotlinx.coroutines.flow.Flow

interface ClickedLinksDao {
    suspend fun insertNewOrUpdateClickedLink(clickedLink: ClickedLink)

    suspend fun getClickedLink(link: String): ClickedLink

    suspend fun getAllClickedLinks(): List<ClickedLink>

    fun getClickedLinkWithFlow(link: String): Flow<ClickedLink>

    fun getAllClickedLinksWithFlow(): Flow<List<ClickedLink>>
}
