/*
 * Implements the page repository mostly by delegation. Pages come straight from the Retrofit
 * service, and content arrangements are passed to and from the SQLDelight DAO unchanged. The
 * arrangement editor style is the one transformed path: the shared caching wrapper fetches the
 * style endpoint as raw JSON strings, and each string is decoded with Moshi.
 */
package com.ixlato.lib.pagebuilder.api

import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.pagebuilder.sqldelight.PageContentArrangementDao
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class PageBuilderRepositoryImpl(private val apiService: PageBuilderApiService,
                                private val pageContentArrangementDao: PageContentArrangementDao,
                                private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
                                private val moshi: Moshi): PageBuilderRepository {

    override fun getPage(pageId: String): Single<PageBuilderPage> {
        return apiService.getPage(pageId)
    }

    override fun getArrangementEditorStyle(pageId: String): Observable<PageArrangementEditorStyle> {
        // The wrapper receives only the relative endpoint built from the page id, and each string
        // it emits becomes one decoded style below.
        val cacheFirst = sharedNetworkCallsRxWrapper
                .getAndCacheNetworkCallRxString(PageBuilderApiService.getArrangementEditorStyleEndpoint(pageId))
        // The cached response is a JSON string that is parsed with Moshi.
        return cacheFirst.map { jsonString ->
            moshi.adapter(PageArrangementEditorStyle::class.java)
                .fromJson(jsonString)
        }
    }

    /**
     * The DAO's stream is returned as is, so it emits whatever that query emits.
     */
    override fun getContentArrangement(pageId: String): Observable<PageContentArrangement> {
        return pageContentArrangementDao.getContentArrangement(pageId)
    }

    override fun saveContentArrangement(pageId: String, enabledItemIds: List<String>, disabledItemIds: List<String>): Completable {
        return pageContentArrangementDao.insertContentArrangement(pageId, enabledItemIds, disabledItemIds)
    }

    /**
     * The DAO call is made directly rather than wrapped in a Completable, so it runs when this
     * method is called.
     */
    override fun deleteAll() {
        pageContentArrangementDao.deleteAll()
    }

}
