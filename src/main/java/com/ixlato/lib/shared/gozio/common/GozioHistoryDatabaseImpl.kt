/*
 * Holds the SQLite history store as a single GozioHistory table at schema version 1, built from a
 * SqlDriver. The implementation class gets transaction support from TransacterImpl and exposes one
 * query object that runs on the same driver. Two extension members on the interface's KClass
 * return the schema and build instances. The table only exists after Schema.create has run on the
 * driver, because nothing here creates it on first query.
 */
package com.ixlato.lib.shared.gozio.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.gozio.GozioHistory
import com.ixlato.lib.shared.gozio.GozioHistoryDatabase
import com.ixlato.lib.shared.gozio.GozioHistoryQueries
import kotlin.reflect.KClass

internal class GozioHistoryDatabaseImpl(
  driver: SqlDriver,
  GozioHistoryAdapter: GozioHistory.Adapter,
) : TransacterImpl(driver), GozioHistoryDatabase {
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The null identifier keeps the driver from caching this statement, and 0 is the
      // bind-parameter count because the DDL has no placeholders.
      driver.execute(null, """
          |CREATE TABLE GozioHistory (
          |    id INTEGER NOT NULL PRIMARY KEY,
          |    name TEXT NOT NULL,
          |    date INTEGER NOT NULL,
          |    mapLocationKey TEXT
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Only one schema version exists, so there is nothing to migrate.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }

  /**
   * The queries use the constructor's driver, so they run inside transactions opened through this
   * instance. The adapter is passed on unchanged.
   */
  public override val gozioHistoryQueries: GozioHistoryQueries =
      GozioHistoryQueries(driver, GozioHistoryAdapter)
}

internal val KClass<GozioHistoryDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = GozioHistoryDatabaseImpl.Schema

internal fun KClass<GozioHistoryDatabase>.newInstance(driver: SqlDriver,
    GozioHistoryAdapter: GozioHistory.Adapter): GozioHistoryDatabase =
    GozioHistoryDatabaseImpl(driver, GozioHistoryAdapter)
