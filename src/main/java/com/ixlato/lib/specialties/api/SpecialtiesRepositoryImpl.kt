/*
 * Implements the repository. The search and detail calls go straight to the Retrofit service.
 * Layout settings are fetched as a raw JSON string through the shared network wrapper, using the
 * service's layout endpoint, and each emitted string is parsed into SpecialtiesLayoutResponse with
 * Moshi.
 */
package com.ixlato.lib.specialties.api

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.specialties.api.response.SpecialtiesDetailResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesPageResponse
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.Single

class SpecialtiesRepositoryImpl(private val apiService: SpecialtiesApiService, private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper, private val moshi: Moshi) : SpecialtiesRepository {

    override fun getSpecialties(
        page: Int,
        query: Set<FilterParamValue>
    ): Single<SpecialtiesPageResponse> {
        return apiService.getSpecialties(page,query)
    }

    override fun getDetail(
        id:String
    ):Single<SpecialtiesDetailResponse>{
        return apiService.getDetail(id)
    }

    override fun getLayoutSettings(): Observable<SpecialtiesLayoutResponse> {
        // The wrapper owns the fetch and any caching. This method only turns each emitted string
        // into a typed response.
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(SpecialtiesApiService.SPECIALTIES_LAYOUT_END_POINT).map {
            // If the JSON is malformed, fromJson throws, and map delivers that exception as an
            // error on the returned Observable.
            moshi.adapter(SpecialtiesLayoutResponse::class.java).fromJson(it)
        }
    }
}
