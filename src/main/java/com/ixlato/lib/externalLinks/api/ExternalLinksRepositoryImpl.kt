/*
 * Repository backed by ExternalLinksApiService that picks the endpoint from the id.
 */
package com.ixlato.lib.externalLinks.api

import com.ixlato.lib.externalLinks.api.responses.ExternalLinksMainResponse

import io.reactivex.Single

internal class ExternalLinksRepositoryImpl(private val apiService: ExternalLinksApiService) : ExternalLinksRepository {

    override fun getExternalLinks(type: String, id: String?): Single<ExternalLinksMainResponse> {
        // Null and empty ids both take the type-only endpoint, so an empty path segment is never
        // requested, while an id such as 42 yields external_links/{type}/42.
        return when (id.isNullOrEmpty()) {
            true -> apiService.getExternalLinks(type)
            false -> apiService.getExternalLinksWithId(type, id)
        }
    }
}
