/*
 * Implements the DAO over the database's clickedLinkQueries. Suspend methods run their query
 * directly on the caller's context. Flow methods turn a Query into a flow that emits on collection
 * and after each table notification, then execute it.
 */
package com.ixlato.lib.shared.links

import app.cash.sqldelight.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map

class ClickedLinksDaoImpl(private val database: ClickedLinksDatabase) : ClickedLinksDao {
    override suspend fun insertNewOrUpdateClickedLink(clickedLink: ClickedLink) {
        database.clickedLinkQueries.insertNewOrUpdateClickedLink(
            link = clickedLink.link,
            clickedTimestamp = clickedLink.clickedTimestamp,
        )
    }

    override suspend fun getClickedLink(link: String): ClickedLink {
        // executeAsOne throws when no row matches the link.
        return database.clickedLinkQueries.getClickedLink(link = link).executeAsOne()
    }

    override suspend fun getAllClickedLinks(): List<com.ixlato.lib.shared.links.ClickedLink> {
        return database.clickedLinkQueries.getAllClickedLinks().executeAsList()
    }

    override fun getClickedLinkWithFlow(link: String): Flow<com.ixlato.lib.shared.links.ClickedLink> {
        // Re-runs after any ClickedLink write, and the flow fails if the link is absent.
        return database.clickedLinkQueries.getClickedLink(link = link).asFlow()
            .map { it.executeAsOne() }
    }

    override fun getAllClickedLinksWithFlow(): Flow<List<com.ixlato.lib.shared.links.ClickedLink>> {
        return database.clickedLinkQueries.getAllClickedLinks().asFlow()
            .debounce(500)
            .map { it.executeAsList() }
    }
}
