/*
 * Defines the clicked-link database contract; the companion gets the schema and builds instances
 * through extensions, so callers never name the internal implementation.
 */
package com.ixlato.lib.shared.links

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.links.common.getSchema
import com.ixlato.lib.shared.links.common.newInstance

interface ClickedLinksDatabase : Transacter {
    val clickedLinkQueries: ClickedLinkQueries

    companion object {
        /**
         * A getter, so each read fetches the schema again.
         */
        val Schema: SqlSchema<QueryResult.Value<Unit>> get() = ClickedLinksDatabase::class.getSchema()

        operator fun invoke(
            driver: SqlDriver,
        ): ClickedLinksDatabase = ClickedLinksDatabase::class.newInstance(driver)
    }
}
