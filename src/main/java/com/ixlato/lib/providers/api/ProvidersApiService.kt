/*
 * Retrofit endpoint declarations for the providers backend. They cover specialties, reading and
 * writing provider history, provider detail by id, paged search and appointment requests. Each
 * call returns an RxJava Single or Completable, so no request is sent until something subscribes.
 * The companion's layout paths are not Retrofit endpoints here. ProvidersRepositoryImpl fetches
 * them through the shared cached string call and decodes them with Moshi.
 */
package com.ixlato.lib.providers.api

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.providers.api.post.RequestApptPost
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponse
import com.ixlato.lib.providers.api.responses.ProvidersDetailResponse
import com.ixlato.lib.providers.api.responses.ProvidersPageResponse
import com.ixlato.lib.providers.api.responses.ProvidersSpecialtyItem
import com.ixlato.lib.providers.api.responses.RequestAppointmentResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProvidersApiService {

    @CheckReturnValue
    @GET("providers/specialties")
    fun getSpecialties(): Single<List<ProvidersSpecialtyItem>>

    @CheckReturnValue
    @GET("providers/provider_history")
    fun getProviderHistory(): Single<List<ProviderHistoryResponse>>

    @CheckReturnValue
    @POST("providers/provider_history")
    fun sendProviderHistory(@Body param: FilterParamValue): Completable

    @CheckReturnValue
    @GET("providers/{id}")
    fun getProviderDetail(@Path("id") id: String): Single<ProvidersDetailResponse>

    /**
     * The page number travels as a query parameter and the filters as the request body. Because
     * the body is a Set, filters that are equal collapse into one.
     */
    @CheckReturnValue
    @POST("providers")
    fun searchProviders(@Query("page") page: Int, @Body query: Set<@JvmSuppressWildcards FilterParamValue>): Single<ProvidersPageResponse>

    @CheckReturnValue
    @POST("providers/request_appointment")
    fun submitAppt(@Body query: RequestApptPost): Single<RequestAppointmentResponse>

    companion object {
        const val API_PROVIDERS_LAYOUT = "layout_settings/providers"

        const val API_PROVIDERS_FILTER_LAYOUT = "layout_settings/providers/filters"
    }
}
