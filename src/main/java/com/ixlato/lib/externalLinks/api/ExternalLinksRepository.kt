/*
 * Abstraction for fetching external links by type, with an optional id that narrows the request.
 */
package com.ixlato.lib.externalLinks.api

import com.ixlato.lib.externalLinks.api.responses.ExternalLinksMainResponse

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface ExternalLinksRepository {

    @CheckReturnValue
    fun getExternalLinks(type: String, id: String?): Single<ExternalLinksMainResponse>
}
