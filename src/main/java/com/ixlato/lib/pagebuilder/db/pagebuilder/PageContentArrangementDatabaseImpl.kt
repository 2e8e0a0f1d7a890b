/*
 * Backs the arrangement database with a SQLDelight driver. The implementation shares one driver
 * between its transaction support and its query object. The schema creates a single table keyed by
 * page id, and its two item-id columns pass through the supplied adapter.
 */
package com.ixlato.lib.pagebuilder.db.pagebuilder

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.pagebuilder.db.PageContentArrangementDatabase
import com.ixlato.lib.pagebuilder.db.PageContentArrangementQueries

internal class PageContentArrangementDatabaseImpl(
  driver: SqlDriver,
  PageContentArrangementAdapter: PageContentArrangement.Adapter,
) : TransacterImpl(driver), PageContentArrangementDatabase {
  public override val pageContentArrangementQueries: PageContentArrangementQueries =
      PageContentArrangementQueries(driver, PageContentArrangementAdapter)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The statement runs with no bound parameters. Because pageId is the primary key, each page
      // has at most one arrangement row.
      driver.execute(null, """
          |CREATE TABLE PageContentArrangement(
          |    pageId TEXT NOT NULL PRIMARY KEY,
          |    enabledItemIds TEXT NOT NULL,
          |    disabledItemIds TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // The version is fixed at 1, and migrate runs no SQL and invokes no callbacks for any version
    // pair.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
