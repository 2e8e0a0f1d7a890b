/*
 * Implements the clicked-link database on one SqlDriver, which transactions and the generated
 * queries share. Its Schema creates the single ClickedLink table at version 1.
 */
package com.ixlato.lib.shared.links.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.links.ClickedLinkQueries
import com.ixlato.lib.shared.links.ClickedLinksDatabase

internal class ClickedLinksDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), ClickedLinksDatabase {
    override val clickedLinkQueries: ClickedLinkQueries = ClickedLinkQueries(driver)

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 1

        // Each link appears at most once because it is the primary key, and clickedTimestamp may
        // be null.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(
                null,
                """
                |CREATE TABLE ClickedLink (
                |    link TEXT NOT NULL PRIMARY KEY,
                |    clickedTimestamp INTEGER
                |)
                """.trimMargin(),
                0,
            )
            return QueryResult.Unit
        }

        // Runs no statement for any pair of versions, so upgrades leave existing tables unchanged.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
