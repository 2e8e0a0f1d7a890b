/*
 * Defines the cache database as a Transacter that exposes the commonNetworkCallsQueries used by
 * NetworkCallCacheImpl. The companion hands both the schema lookup and construction to schema
 * and newInstance on the interface's class, so callers build it as
 * SharedNetworkCallsDatabase(driver).
 */
package com.ixlato.lib.milton.shared.common.network

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.network.common.schema
import com.ixlato.lib.milton.shared.common.network.common.newInstance

interface SharedNetworkCallsDatabase: Transacter {
    val commonNetworkCallsQueries: CommonNetworkCallsQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = SharedNetworkCallsDatabase::class.schema
        operator fun invoke(
            driver: SqlDriver,
        ): SharedNetworkCallsDatabase = SharedNetworkCallsDatabase::class.newInstance(driver)
    }
}
