/*
 * Defines a SQLDelight database with a single CommonNetworkCalls table for caching network
 * responses. Schema builds that table on a driver, the implementation builds its queries object on
 * the same driver, and the KClass extensions give callers the schema and new instances.
 */
package com.ixlato.lib.milton.shared.common.network.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.network.CommonNetworkCallsQueries
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsDatabase
import kotlin.reflect.KClass

internal class SharedNetworkCallsDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), SharedNetworkCallsDatabase {
  /**
   * The queries are built on the same driver the transacter wraps, so they go through the same
   * connection.
   */
  public override val commonNetworkCallsQueries: CommonNetworkCallsQueries =
      CommonNetworkCallsQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // api_call is the primary key, so each call path keeps at most one row; the response sits in
      // raw_json or value_binary, and both may be null.
      driver.execute(null, """
          |CREATE TABLE CommonNetworkCalls(
          |    api_call TEXT NOT NULL PRIMARY KEY,
          |    raw_json TEXT,
          |    value_binary BLOB,
          |    time_stamp TEXT NOT NULL,
          |    mychart_auth INTEGER DEFAULT 0
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // This performs no steps for any version range, so schema changes would never reach an
    // existing table.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}

internal val KClass<SharedNetworkCallsDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = SharedNetworkCallsDatabaseImpl.Schema

internal fun KClass<SharedNetworkCallsDatabase>.newInstance(driver: SqlDriver):
    SharedNetworkCallsDatabase = SharedNetworkCallsDatabaseImpl(driver)
