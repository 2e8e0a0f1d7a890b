/*
 * Reads, writes and clears PageContentArrangement rows through a SqlDriver, using the adapter to
 * turn the list columns into strings and back. Writes notify listeners registered on the table
 * name, so a live selectByKey query is re-run after insertItem or deleteAll.
 */
package com.ixlato.lib.pagebuilder.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class PageContentArrangementQueries(
  driver: SqlDriver,
  private val PageContentArrangementAdapter: PageContentArrangement.Adapter
) : TransacterImpl(driver) {
  /**
   * Reads columns by position 0 to 2 in the SELECT order. Each column must be non-null or the !!
   * throws. The two list columns are decoded before the mapper runs.
   */
  public fun <T : Any> selectByKey(pageId: String, mapper: (
    pageId: String,
    enabledItemIds: List<String>,
    disabledItemIds: List<String>
  ) -> T): Query<T> = SelectByKeyQuery(pageId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      PageContentArrangementAdapter.enabledItemIdsAdapter.decode(cursor.getString(1)!!),
      PageContentArrangementAdapter.disabledItemIdsAdapter.decode(cursor.getString(2)!!)
    )
  }

  public fun selectByKey(pageId: String): Query<PageContentArrangement> = selectByKey(pageId) {
      pageId_, enabledItemIds, disabledItemIds ->
    PageContentArrangement(
      pageId_,
      enabledItemIds,
      disabledItemIds
    )
  }

  public fun insertItem(
    pageId: String,
    enabledItemIds: List<String>,
    disabledItemIds: List<String>
  ) {
    // INSERT OR REPLACE makes this an upsert: a row that clashes on a unique key is replaced
    // rather than failing. Bind indices are zero-based and match the three placeholders.
    driver.execute(2069760582,
        """INSERT OR REPLACE INTO PageContentArrangement(pageId, enabledItemIds, disabledItemIds)VALUES(?,?,?)""",
        3) {
          bindString(0, pageId)
          bindString(1,
              PageContentArrangementAdapter.enabledItemIdsAdapter.encode(enabledItemIds))
          bindString(2,
              PageContentArrangementAdapter.disabledItemIdsAdapter.encode(disabledItemIds))
        }
    notifyQueries(2069760582) { emit ->
      emit("PageContentArrangement")
    }
  }

  public fun deleteAll() {
    // Clears every page's arrangement; nothing is bound, hence the zero parameter count.
    driver.execute(231061468, """DELETE FROM PageContentArrangement""", 0)
    notifyQueries(231061468) { emit ->
      emit("PageContentArrangement")
    }
  }

  private inner class SelectByKeyQuery<out T : Any>(
    public val pageId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Registering on the table name lets the notifications from insertItem and deleteAll reach
     * this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PageContentArrangement", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PageContentArrangement", listener = listener)
    }

    /**
     * Runs on each execution, binding the stored pageId every time.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(50330962,
        """SELECT PageContentArrangement.pageId, PageContentArrangement.enabledItemIds, PageContentArrangement.disabledItemIds FROM PageContentArrangement WHERE pageId=?""",
        mapper, 1) {
      bindString(0, pageId)
    }

    override fun toString(): String = "PageContentArrangement.sq:selectByKey"
  }
}
