/*
 * Backs a single-table SQLite store of feature flags, keyed by text, where each flag has an
 * integer enabled column that defaults to 0. The database object wraps a driver and exposes the
 * flag queries over that same driver. It also carries a version-1 schema whose create step builds
 * the table.
 */
package com.ixlato.lib.milton.shared.common.flags.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.milton.shared.common.flags.SavedFeatureFlagsDatabase
import com.ixlato.lib.milton.shared.common.flags.SavedFeatureFlagsQueries

internal class SavedFeatureFlagsDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), SavedFeatureFlagsDatabase {
  public override val savedFeatureFlagsQueries: SavedFeatureFlagsQueries =
      SavedFeatureFlagsQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE SavedFeatureFlag(
          |    key TEXT NOT NULL PRIMARY KEY,
          |    enabled INTEGER DEFAULT 0 NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // The schema is at version 1 and has no migration steps, so any upgrade call returns without
    // touching the database.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit

    public override val version: Long
      get() = 1
  }
}
