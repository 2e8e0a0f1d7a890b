/*
 * Implements ProvidersRepository by combining the Retrofit service with a shared cached fetch of
 * layout JSON. The style and filter layouts come through getAndCacheNetworkCallRxString, and Moshi
 * decodes each string they emit. The specialty and history endpoints are mapped into
 * CommonLazyItem lists. Both history writes end in sendProviderHistory, while detail and
 * appointment calls pass straight through to the service.
 */
package com.ixlato.lib.providers.api

import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.providers.api.ProvidersApiService.Companion.API_PROVIDERS_FILTER_LAYOUT
import com.ixlato.lib.providers.api.ProvidersApiService.Companion.API_PROVIDERS_LAYOUT
import com.ixlato.lib.providers.api.post.RequestApptPost
import com.ixlato.lib.providers.api.style.ProvidersMainStyle
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class ProvidersRepositoryImpl(
    private val apiService: ProvidersApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi,
) : ProvidersRepository {

    /**
     * These are keys for history payloads, and onHistorySpecialtySelection sends
     * SPECIALTY_PARAM_KEY.
     */
    companion object {
        const val SPECIALTY_PARAM_KEY = "specialty_id"
        const val PRIMARY_LOCATION_PARAM_KEY = "primary_location_id"
    }

    /**
     * A new adapter is built for every emission. If fromJson returns null, the stream ends in an
     * error, because RxJava 2 rejects null values.
     */
    override fun getProviderMainStyle(): Observable<ProvidersMainStyle> = sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(API_PROVIDERS_LAYOUT)
        .map { moshi.adapter(ProvidersMainStyle::class.java).fromJson(it) }

    /**
     * Because of generic erasure, the cast does not check each element at runtime.
     */
    override fun getSpecialties(): Single<List<CommonLazyItem>> = apiService.getSpecialties().map { it as List<CommonLazyItem> }

    /**
     * Entries that are null, or whose toCommonLazy returns null, are dropped, so the list may be
     * shorter than the response.
     */
    override fun getSearchHistory(style: ProvidersMainStyle?): Single<List<CommonLazyItem>> = apiService.getProviderHistory().map { it.mapNotNull { it?.toCommonLazy() } }

    override fun getFilters(): Observable<CommonFilter> = sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(API_PROVIDERS_FILTER_LAYOUT)
        .map { moshi.adapter(CommonFilter::class.java).fromJson(it) }

    override fun getProvider(id: String) = apiService.getProviderDetail(id)

    override fun submitRequestAppt(requestApptPost: RequestApptPost) = apiService.submitAppt(requestApptPost)

    override fun onHistorySearch(param: FilterParamValue) = apiService.sendProviderHistory(param)

    /**
     * A selected specialty is recorded as a one-key string filter.
     */
    override fun onHistorySpecialtySelection(id: String?) = if (id.isNullOrEmpty()) Completable.complete()
    else apiService.sendProviderHistory(FilterParamString(SPECIALTY_PARAM_KEY, id))
}
