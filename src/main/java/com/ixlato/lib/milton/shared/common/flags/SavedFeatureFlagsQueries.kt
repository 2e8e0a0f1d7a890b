/*
 * Reads and writes the SavedFeatureFlag table through a SqlDriver, returning each row either
 * through a caller-supplied mapper or as a SavedFeatureFlag. Reads are wrapped in Query objects
 * that listen on the table name. Each write calls notifyQueries with that same name, so any live
 * selectAll or selectByKey query is told to re-run after an insert or delete.
 */
package com.ixlato.lib.milton.shared.common.flags

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SavedFeatureFlagsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Column 0 is key and column 1 is enabled, matching the SELECT order; both are asserted non-null
   * with !!.
   */
  public fun <T : Any> selectByKey(key: String, mapper: (key: String, enabled: Boolean) -> T): Query<T> = SelectByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBoolean(1)!!
    )
  }

  /**
   * Overload that passes a constructor lambda to the generic version, so both share one query and
   * cursor mapping.
   */
  public fun selectByKey(key: String): Query<SavedFeatureFlag> = selectByKey(key) { key_, enabled ->
    SavedFeatureFlag(
      key_,
      enabled
    )
  }

  public fun <T : Any> selectAll(mapper: (key: String, enabled: Boolean) -> T): Query<T> = Query(-34_038_103, arrayOf("SavedFeatureFlag"), driver, "SavedFeatureFlags.sq", "selectAll", "SELECT SavedFeatureFlag.key, SavedFeatureFlag.enabled FROM SavedFeatureFlag") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBoolean(1)!!
    )
  }

  public fun selectAll(): Query<SavedFeatureFlag> = selectAll { key, enabled ->
    SavedFeatureFlag(
      key,
      enabled
    )
  }

  public fun insertItem(
    key: String,
    enabled: Boolean,
  ) {
    // Under INSERT OR REPLACE, a row that conflicts on a uniqueness constraint is replaced rather
    // than making the insert fail.
    driver.execute(1_567_186_504, """INSERT OR REPLACE INTO SavedFeatureFlag(key, enabled)VALUES(?,?)""", 2) {
          bindString(0, key)
          bindBoolean(1, enabled)
        }
    // Emitting the table name wakes every Query listening on SavedFeatureFlag, so both selectAll
    // and selectByKey results refresh.
    notifyQueries(1_567_186_504) { emit ->
      emit("SavedFeatureFlag")
    }
  }

  public fun deleteAll() {
    driver.execute(1_323_228_058, """DELETE FROM SavedFeatureFlag""", 0)
    notifyQueries(1_323_228_058) { emit ->
      emit("SavedFeatureFlag")
    }
  }

  /**
   * The listener is registered on the whole table, so writes to any key notify it, not only writes
   * to its own key.
   */
  private inner class SelectByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SavedFeatureFlag", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SavedFeatureFlag", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1_650_403_728, """SELECT SavedFeatureFlag.key, SavedFeatureFlag.enabled FROM SavedFeatureFlag WHERE key =?""", mapper, 1) {
          // The key is bound on every execute, so each re-run after a notification reads the
          // current row for that key.
          bindString(0, key)
        }

    override fun toString(): String = "SavedFeatureFlags.sq:selectByKey"
  }
}
