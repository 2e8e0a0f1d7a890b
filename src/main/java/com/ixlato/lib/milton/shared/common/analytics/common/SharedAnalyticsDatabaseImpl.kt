/*
 * Backs the shared analytics database with SQLDelight. The same driver goes to the transaction
 * machinery and to one CommonAnalyticsQueries instance, and Schema creates the single event table
 * at version 1.
 */
package com.ixlato.lib.milton.shared.common.analytics.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.ixlato.lib.milton.shared.common.analytics.CommonAnalyticsQueries
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsDatabase

internal class SharedAnalyticsDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), SharedAnalyticsDatabase {
  /**
   * Built once for each database from the same driver, so its queries run through the connection
   * that this instance's transactions use.
   */
  public override val commonAnalyticsQueries: CommonAnalyticsQueries = CommonAnalyticsQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Passes no identifier and zero bound parameters because the statement is fixed text, and
      // trimMargin strips the leading pipes first.
      driver.execute(null, """
          |CREATE TABLE CommonAnalyticEvent(
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    data TEXT NOT NULL,
          |    timestamp INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Returns at once without touching the driver or running any callbacks, since the schema
    // defines only version 1.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
