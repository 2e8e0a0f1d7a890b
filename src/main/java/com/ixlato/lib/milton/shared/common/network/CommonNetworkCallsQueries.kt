/*
 * Runs the SQL for the CommonNetworkCalls cache table: keyed lookup, full scan, upsert, clear and
 * age-based purge. Reads return Query objects whose cursor mappers pull five columns by position.
 * Writes execute on the shared driver and then call notifyQueries with the table name, which makes
 * listening queries such as SelectByKeyQuery re-run. Each write passes the same integer identifier
 * to execute and to notifyQueries.
 */
package com.ixlato.lib.milton.shared.common.network

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CommonNetworkCallsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Column positions 0 to 4 must match the SELECT list. The !! on api_call and time_stamp throws
   * if a row holds null in either column.
   */
  public fun <T : Any> selectByKey(api_call: String, mapper: (
    api_call: String,
    raw_json: String?,
    value_binary: ByteArray?,
    time_stamp: String,
    mychart_auth: Boolean?,
  ) -> T): Query<T> = SelectByKeyQuery(api_call) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getBytes(2),
      cursor.getString(3)!!,
      cursor.getBoolean(4)
    )
  }

  /**
   * The lambda's first parameter is named api_call_ so that it does not shadow the function's
   * api_call argument.
   */
  public fun selectByKey(api_call: String): Query<CommonNetworkCalls> = selectByKey(api_call) {
      api_call_, raw_json, value_binary, time_stamp, mychart_auth ->
    CommonNetworkCalls(
      api_call_,
      raw_json,
      value_binary,
      time_stamp,
      mychart_auth
    )
  }

  public fun <T : Any> selectAll(mapper: (
    api_call: String,
    raw_json: String?,
    value_binary: ByteArray?,
    time_stamp: String,
    mychart_auth: Boolean?,
  ) -> T): Query<T> = Query(-1047546558, arrayOf("CommonNetworkCalls"), driver,
      "CommonNetworkCalls.sq", "selectAll",
      "SELECT CommonNetworkCalls.api_call, CommonNetworkCalls.raw_json, CommonNetworkCalls.value_binary, CommonNetworkCalls.time_stamp, CommonNetworkCalls.mychart_auth FROM CommonNetworkCalls")
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getBytes(2),
      cursor.getString(3)!!,
      cursor.getBoolean(4)
    )
  }

  public fun selectAll(): Query<CommonNetworkCalls> = selectAll(
      ::CommonNetworkCalls)

  public fun insertItem(
    api_call: String,
    raw_json: String?,
    value_binary: ByteArray?,
    time_stamp: String,
    mychart_auth: Boolean?,
  ) {
    // OR REPLACE makes a row that collides with an existing one on a unique constraint replace it
    // rather than fail, so writing again under a constrained key overwrites the old row.
    driver.execute(213195471, """INSERT OR REPLACE INTO CommonNetworkCalls(api_call, raw_json, value_binary, time_stamp, mychart_auth)VALUES(?,?, ?,
        |?, ?)""".trimMargin(), 5) {
          bindString(0, api_call)
          bindString(1, raw_json)
          bindBytes(2, value_binary)
          bindString(3, time_stamp)
          bindBoolean(4, mychart_auth)
        }
    notifyQueries(213195471) { emit ->
      emit("CommonNetworkCalls")
    }
  }

  public fun deleteAll() {
    driver.execute(309719603, """DELETE FROM CommonNetworkCalls""", 0)
    notifyQueries(309719603) { emit ->
      emit("CommonNetworkCalls")
    }
  }

  public fun deleteStaleEntries() {
    // Deletes rows whose time_stamp is at or below SQLite's Unix-seconds string for two days ago.
    // For example, at second 1000000 the cutoff is 827200.
    driver.execute(944232037, """DELETE FROM CommonNetworkCalls WHERE time_stamp <= strftime('%s', datetime('now', '-2 day'))""", 0)
    notifyQueries(944232037) { emit ->
      emit("CommonNetworkCalls")
    }
  }

  /**
   * Lookup query that listens on the CommonNetworkCalls table name, so any write method's
   * notification re-runs it with its bound api_call.
   */
  private inner class SelectByKeyQuery<out T : Any>(
    public val api_call: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    public override fun addListener(listener: Query.Listener) {
      driver.addListener("CommonNetworkCalls", listener = listener)
    }

    public override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CommonNetworkCalls", listener = listener)
    }

    public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1668612631, """SELECT CommonNetworkCalls.api_call, CommonNetworkCalls.raw_json, CommonNetworkCalls.value_binary, CommonNetworkCalls.time_stamp, CommonNetworkCalls.mychart_auth FROM CommonNetworkCalls WHERE api_call =?""",
        mapper, 1) {
      bindString(0, api_call)
    }

    public override fun toString(): String = "CommonNetworkCalls.sq:selectByKey"
  }
}
