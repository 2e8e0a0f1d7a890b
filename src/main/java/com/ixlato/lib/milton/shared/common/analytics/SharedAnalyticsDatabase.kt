/*
 * Defines the SQLDelight analytics database, exposing its queries and transaction support through
 * Transacter.
 */
package com.ixlato.lib.milton.shared.common.analytics

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.analytics.common.newInstance
import com.ixlato.lib.milton.shared.common.analytics.common.schema

interface SharedAnalyticsDatabase: Transacter {
    val commonAnalyticsQueries: CommonAnalyticsQueries

    companion object {
        /**
         * The getter resolves the schema again on each access; an SqlSchema creates or migrates
         * the driver's tables.
         */
        val Schema: SqlSchema<QueryResult.Value<Unit>> get() = SharedAnalyticsDatabase::class.schema
        /**
         * Lets callers write SharedAnalyticsDatabase(driver) to build an instance bound to that
         * driver.
         */
        operator fun invoke(driver: SqlDriver): SharedAnalyticsDatabase = SharedAnalyticsDatabase::class.newInstance(
            driver
        )
    }
}
