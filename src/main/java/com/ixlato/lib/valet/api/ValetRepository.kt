/*
 * Abstracts valet data access, sending a ticket request and loading the screen style, so callers
 * need not touch Retrofit or caching.
 */
package com.ixlato.lib.valet.api

import com.ixlato.lib.valet.api.post.ValetRequestBody
import com.ixlato.lib.valet.api.responses.ValetRequestResponse
import com.ixlato.lib.valet.api.responses.ValetScreenStyle

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface ValetRepository {

    @CheckReturnValue
    fun requestValet(payload: ValetRequestBody): Single<ValetRequestResponse>

    @CheckReturnValue
    fun getValetScreen(): Observable<ValetScreenStyle>
}
