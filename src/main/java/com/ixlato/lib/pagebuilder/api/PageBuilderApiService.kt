/*
 * Retrofit contract that fetches a page by id, plus a helper that builds the relative path used
 * for the arrangement editor style request.
 */
package com.ixlato.lib.pagebuilder.api

import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET
import retrofit2.http.Path

interface PageBuilderApiService {

    @GET("page/{id}")
    @CheckReturnValue
    fun getPage(@Path("id") id: String): Single<PageBuilderPage>

    companion object {
        // Only a relative path is built, so for page id home this gives
        // layout_settings/arrangement_editor/home.
        fun getArrangementEditorStyleEndpoint(pageId: String) = "layout_settings/arrangement_editor/$pageId"
    }
}
