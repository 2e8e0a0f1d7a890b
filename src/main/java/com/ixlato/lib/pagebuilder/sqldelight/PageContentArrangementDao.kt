/*
 * Wraps the arrangement queries in RxJava types. Inserts are deferred inside a Completable, so
 * nothing is written until it is subscribed, which @CheckReturnValue helps enforce. Reads return
 * an Observable that queries again whenever SQLDelight reports a change to the queried table.
 */
package com.ixlato.lib.pagebuilder.sqldelight

import app.cash.sqldelight.rx2.asObservable
import app.cash.sqldelight.rx2.mapToOneOrDefault
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.pagebuilder.db.PageContentArrangementDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

class PageContentArrangementDao(
  private val database: PageContentArrangementDatabase
) {

  @CheckReturnValue
  fun insertContentArrangement(contentArrangement: PageContentArrangement): Completable {
    return insertContentArrangement(
      contentArrangement.pageId,
      contentArrangement.enabledItemIds,
      contentArrangement.disabledItemIds
    )
  }

  @CheckReturnValue
  fun insertContentArrangement(
    pageId: String,
    enabledItemIds: List<String>,
    disabledItemIds: List<String>,
  ): Completable {
    // fromAction runs the insert once per subscription. An exception thrown by insertItem reaches
    // the subscriber as onError.
    return Completable.fromAction {
      database.pageContentArrangementQueries.insertItem(pageId, enabledItemIds, disabledItemIds)
    }
  }

  @CheckReturnValue
  fun getContentArrangement(pageId: String): Observable<PageContentArrangement> {
    // When no row exists for pageId, this emits an arrangement with that pageId and two empty
    // lists rather than emitting nothing.
    return database.pageContentArrangementQueries.selectByKey(pageId)
      .asObservable()
      .mapToOneOrDefault(
        PageContentArrangement(
          pageId,
          enabledItemIds = emptyList(),
          disabledItemIds = emptyList()
        )
      )
  }

  /**
   * Unlike the inserts, this runs at once on the calling thread.
   */
  fun deleteAll() {
    database.pageContentArrangementQueries.deleteAll()
  }
}
