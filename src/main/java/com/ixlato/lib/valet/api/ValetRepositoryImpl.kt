/*
 * Implements the valet repository: requests go straight to the Retrofit service, while the screen
 * layout comes as raw JSON from the shared network wrapper and is parsed with Moshi.
 */
package com.ixlato.lib.valet.api

import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.valet.api.post.ValetRequestBody
import com.ixlato.lib.valet.api.responses.ValetRequestResponse
import com.ixlato.lib.valet.api.responses.ValetScreenStyle
import com.squareup.moshi.Moshi

import io.reactivex.Observable
import io.reactivex.Single

class ValetRepositoryImpl(
    private val apiService: ValetApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : ValetRepository {
    override fun requestValet(payload: ValetRequestBody): Single<ValetRequestResponse> =
        apiService.requestValet(payload)

    override fun getValetScreen(): Observable<ValetScreenStyle> =
        sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(
            ValetApiService.API_VALET_LAYOUT
        )
            .map { moshi.adapter(ValetScreenStyle::class.java).fromJson(it)!! }
}
