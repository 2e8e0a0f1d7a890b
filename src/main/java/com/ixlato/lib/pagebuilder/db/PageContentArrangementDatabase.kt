/*
 * Entry point for the arrangement database. The companion builds an instance over a SqlDriver with
 * the list adapters and exposes its schema. The instance hands out the arrangement queries and, as
 * a Transacter, can run them inside transactions.
 */
package com.ixlato.lib.pagebuilder.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.ixlato.lib.pagebuilder.db.pagebuilder.newInstance
import com.ixlato.lib.pagebuilder.db.pagebuilder.schema

public interface PageContentArrangementDatabase : Transacter {
  public val pageContentArrangementQueries: PageContentArrangementQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = PageContentArrangementDatabase::class.schema

    /**
     * The adapter is required because both list columns are encoded to and decoded from strings.
     */
    public operator fun invoke(driver: SqlDriver,
        PageContentArrangementAdapter: PageContentArrangement.Adapter):
        PageContentArrangementDatabase = PageContentArrangementDatabase::class.newInstance(driver,
        PageContentArrangementAdapter)
  }
}
