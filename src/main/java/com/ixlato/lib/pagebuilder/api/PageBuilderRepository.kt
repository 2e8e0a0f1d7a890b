/*
 * Contract for page data: a page and its arrangement editor style come from network calls, while a
 * page's content arrangement is read, saved and cleared through storage calls.
 */
package com.ixlato.lib.pagebuilder.api

import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.api.response.arrangementeditor.PageArrangementEditorStyle
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface PageBuilderRepository {

    @CheckReturnValue
    fun getPage(pageId: String): Single<PageBuilderPage>

    @CheckReturnValue
    fun getArrangementEditorStyle(pageId: String): Observable<PageArrangementEditorStyle>

    @CheckReturnValue
    fun getContentArrangement(pageId: String): Observable<PageContentArrangement>

    @CheckReturnValue
    fun saveContentArrangement(pageId: String, enabledItemIds: List<String>, disabledItemIds: List<String>): Completable

    /**
     * Unlike the other members it returns no Rx type, so callers cannot defer or compose it and it
     * acts as soon as it is called.
     */
    fun deleteAll()

}
