/*
 * Retrofit endpoints for external links: one fetches by type alone, the other by type and id, and
 * each emits a single ExternalLinksMainResponse.
 */
package com.ixlato.lib.externalLinks.api

import com.ixlato.lib.externalLinks.api.responses.ExternalLinksMainResponse

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.http.GET
import retrofit2.http.Path

interface ExternalLinksApiService {

    @CheckReturnValue
    @GET("external_links/{type}")
    fun getExternalLinks(
        @Path("type") type: String
    ): Single<ExternalLinksMainResponse>

    @CheckReturnValue
    @GET("external_links/{type}/{id}")
    fun getExternalLinksWithId(
        @Path("type") type: String,
        @Path("id") id: String?
    ): Single<ExternalLinksMainResponse>
}
