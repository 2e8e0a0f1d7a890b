/*
 * Runs the SQL for the history table: a newest-first, size-limited read that maps each cursor row
 * through a caller lambda, and an upsert that then notifies table listeners. Reads are lazy Query
 * objects that re-run when the driver signals a change to the table they listen on.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class GozioHistoryQueries(
  driver: SqlDriver,
  private val GozioHistoryAdapter: GozioHistory.Adapter,
) : TransacterImpl(driver) {
  /**
   * Column indices 0 to 3 follow the SELECT order in GetHistoryQuery; id, name and date are
   * force-unwrapped, while mapLocationKey may be null.
   */
  public fun <T : Any> getHistory(limit: Long, mapper: (
    id: Int,
    name: String,
    date: Long,
    mapLocationKey: String?,
  ) -> T): Query<T> = GetHistoryQuery(limit) { cursor ->
    mapper(
      GozioHistoryAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)
    )
  }

  /**

          * Get All History
          */
  public fun getHistory(limit: Long): Query<GozioHistory> = getHistory(limit) { id, name, date, mapLocationKey ->
    GozioHistory(
      id,
      name,
      date,
      mapLocationKey
    )
  }

  public fun insertOrUpdate(
    id: Int?,
    name: String,
    date: Long,
    mapLocationKey: String?,
  ) {
    // INSERT OR REPLACE overwrites a row with a conflicting key rather than failing.
    driver.execute(-2031199124, """
        |INSERT OR REPLACE INTO GozioHistory(id, name, date, mapLocationKey)
        |VALUES(?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, id?.let { GozioHistoryAdapter.idAdapter.encode(it) })
          bindString(1, name)
          bindLong(2, date)
          bindString(3, mapLocationKey)
        }
    // Notifying after the write makes live getHistory queries re-run, since they listen on the
    // same table name.
    notifyQueries(-2031199124) { emit ->
      emit("GozioHistory")
    }
  }

  private inner class GetHistoryQuery<out T : Any>(
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("GozioHistory", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("GozioHistory", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1241005541,
        """SELECT GozioHistory.id, GozioHistory.name, GozioHistory.date, GozioHistory.mapLocationKey FROM GozioHistory ORDER BY date DESC LIMIT ?""",
        mapper, 1) {
      // limit is the only bound parameter, so getHistory(5) returns at most the five rows with the
      // latest dates.
      bindLong(0, limit)
    }

    override fun toString(): String = "GozioHistory.sq:getHistory"
  }
}
