/*
 * The data contract the providers screens use. Layout style and filters come as Observables fed by
 * a shared cached call. Specialty and history lists arrive already converted to CommonLazyItem for
 * display, and history writes are Completables that emit no value. Every method is marked
 * CheckReturnValue because none of them does anything until its result is subscribed.
 */
package com.ixlato.lib.providers.api

import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.providers.api.post.RequestApptPost
import com.ixlato.lib.providers.api.responses.ProvidersDetailResponse
import com.ixlato.lib.providers.api.responses.RequestAppointmentResponse
import com.ixlato.lib.providers.api.style.ProvidersMainStyle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface ProvidersRepository {

    @CheckReturnValue
    fun getProviderMainStyle(): Observable<ProvidersMainStyle>

    @CheckReturnValue
    fun getSpecialties(): Single<List<CommonLazyItem>>

    @CheckReturnValue
    fun getSearchHistory(style: ProvidersMainStyle?): Single<List<CommonLazyItem>>

    @CheckReturnValue
    fun getFilters(): Observable<CommonFilter>

    @CheckReturnValue
    fun getProvider(id: String): Single<ProvidersDetailResponse>

    @CheckReturnValue
    fun onHistorySearch(param: FilterParamValue): Completable

    /**
     * The id is nullable. In ProvidersRepositoryImpl, a null or empty id completes without sending
     * any request.
     */
    @CheckReturnValue
    fun onHistorySpecialtySelection(id: String?): Completable

    @CheckReturnValue
    fun submitRequestAppt(requestApptPost: RequestApptPost): Single<RequestAppointmentResponse>
}
