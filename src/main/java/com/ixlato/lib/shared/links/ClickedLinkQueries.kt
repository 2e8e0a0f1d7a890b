/*
 * Reads and writes rows of the ClickedLink table through the driver inherited from TransacterImpl.
 * Reads return lazy Query objects whose cursor mapper takes column 0 as a non-null link and column
 * 1 as a nullable timestamp. The write binds both values, runs an INSERT OR REPLACE and then
 * notifies listeners on the "ClickedLink" table, which makes any live Query re-run.
 */
package com.ixlato.lib.shared.links

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ClickedLinkQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Gets all clicked links.
   */
  public fun <T : Any> getAllClickedLinks(mapper: (link: String, clickedTimestamp: Long?) -> T): Query<T>
      = Query(-1719439984, arrayOf("ClickedLink"), driver, "ClickedLink.sq", "getAllClickedLinks", "SELECT ClickedLink.link, ClickedLink.clickedTimestamp FROM ClickedLink") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)
    )
  }

  /**
   * Gets all clicked links.
   */
  public fun getAllClickedLinks(): Query<ClickedLink> = getAllClickedLinks { link, clickedTimestamp ->
    ClickedLink(
      link,
      clickedTimestamp
    )
  }

  /**
   * Get clicked link using link.
   */
  public fun <T : Any> getClickedLink(link: String, mapper: (link: String, clickedTimestamp: Long?) -> T):
      Query<T> = GetClickedLinkQuery(link) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)
    )
  }

  /**
   * Get clicked link using link.
   */
  public fun getClickedLink(link: String): Query<ClickedLink> = getClickedLink(link) { link_, clickedTimestamp ->
    ClickedLink(
      link_,
      clickedTimestamp
    )
  }

  /**
   * Insert or replace a clicked link.
   */
  public fun insertNewOrUpdateClickedLink(link: String, clickedTimestamp: Long?) {
    // If the insert breaks a uniqueness constraint, SQLite replaces the conflicting row instead of
    // failing, so one call serves both new and repeat clicks.
    driver.execute(1289531617, """INSERT OR REPLACE INTO ClickedLink(link, clickedTimestamp)VALUES(?,?)""", 2) {
          // Bind indexes are zero-based and follow the order of the ? placeholders.
          bindString(0, link)
          bindLong(1, clickedTimestamp)
        }
    // Without this notification, flows built on these queries would keep their old results after a
    // write.
    notifyQueries(1289531617) { emit ->
      emit("ClickedLink")
    }
  }

  /**
   * Query bound to one link value, which is bound again on every execute.
   */
  private inner class GetClickedLinkQuery<out T : Any>(
    public val link: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the whole table, so a write to any link re-runs this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ClickedLink", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ClickedLink", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-164181826, """SELECT ClickedLink.link, ClickedLink.clickedTimestamp FROM ClickedLink WHERE link=?""", mapper, 1) {
      bindString(0, link)
    }

    /**
     * Query label.
     */
    override fun toString(): String = "ClickedLink.sq:getClickedLink"
  }
}
