/*
 * Reads, inserts and deletes rows of the CommonAnalyticEvent table through a SqlDriver. After each
 * write, listeners on that table are notified, so Query objects from selectAll can re-run and see
 * the change.
 */
package com.ixlato.lib.milton.shared.common.analytics

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class CommonAnalyticsQueries(
    driver: SqlDriver
) : TransacterImpl(driver) {
    /**
     * Columns are read by position in SELECT order, and the !! assumes that no column holds NULL.
     */
    public fun <T : Any> selectAll(mapper: (
        id: Long,
        name: String,
        data_: String,
        timestamp: Long
    ) -> T): Query<T> = Query(1314481511, arrayOf("CommonAnalyticEvent"), driver, "CommonAnalytics.sq", "selectAll", "SELECT CommonAnalyticEvent.id, CommonAnalyticEvent.name, CommonAnalyticEvent.data, CommonAnalyticEvent.timestamp FROM CommonAnalyticEvent") { cursor ->
        mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
        )
  }


    /**
     * Builds one CommonAnalyticEvent per row.
     */
    public fun selectAll(): Query<CommonAnalyticEvent> =  selectAll{ id, name, data_, timestamp ->
        CommonAnalyticEvent(
      id,
      name,
      data_,
      timestamp
    )

    }

    public fun insertItem(
        name: String,
        data_: String,
        timestamp: Long
    ) {
        driver.execute(421621578, """
        |INSERT OR REPLACE INTO CommonAnalyticEvent(name, data, timestamp)VALUES(?,?,?)
        """.trimMargin(), 3) {
            // Bind indexes start at zero and follow the VALUES order: name, data, timestamp.
            bindString(0, name)
            bindString(1, data_)
            bindLong(2, timestamp)
        }
        notifyQueries(421621578) { emit ->
      emit("CommonAnalyticEvent")
        }
    }

    public fun deleteIds(id: Collection<Long>) {
        // Builds one placeholder per id, so three ids give (?, ?, ?) and the SQL text changes with
        // the size of the collection.
        val idIndexes = createArguments(count = id.size)
        // The identifier is null because the statement text differs from call to call.
        driver.execute(null, """DELETE FROM CommonAnalyticEvent WHERE id IN ${
        idIndexes}""", id.size) {
            // The counter moves once per id, so each bind position matches its placeholder.
            var binding_count_0: kotlin.Int = 0
            id.forEachIndexed {_0, id ->
                bindLong(binding_count_0++, id)
            }
        }
        notifyQueries(-1623212177) { emit ->
      emit("CommonAnalyticEvent")
        }
    }
}
