/*
 * Declares the history database entry point: a transactional handle exposing the history queries,
 * whose companion supplies the schema and builds instances from a driver and the row adapter, both
 * through extension helpers on this interface's KClass.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.gozio.common.schema
import com.ixlato.lib.shared.gozio.common.newInstance

public interface GozioHistoryDatabase : Transacter {
  public val gozioHistoryQueries: GozioHistoryQueries

  public companion object {
    /**
     * A getter with no backing field, so the schema is fetched again on every access.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = GozioHistoryDatabase::class.schema

    public operator fun invoke(
      driver: SqlDriver,
      gozioHistoryAdapter: GozioHistory.Adapter,
    ): GozioHistoryDatabase =
        GozioHistoryDatabase::class.newInstance(driver, gozioHistoryAdapter)
  }
}
