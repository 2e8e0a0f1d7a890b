/*
 * Declares the Retrofit calls for specialties as RxJava Singles: a paged search sent as a POST
 * with the filter set as the request body, and a GET that fetches one specialty by its id.
 */
package com.ixlato.lib.specialties.api

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.specialties.api.response.SpecialtiesDetailResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesPageResponse
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin would otherwise expose the body type to Java as a wildcard set, which Retrofit has to
 * resolve when it serializes the filter set.
 */
@JvmSuppressWildcards
interface SpecialtiesApiService {
  @CheckReturnValue
  @POST("specialties")
  fun getSpecialties(
    @Query("page") page: Int,
    @Body query: Set<FilterParamValue>
  ): Single<SpecialtiesPageResponse>

  @CheckReturnValue
  @GET("specialties/{id}")
  fun getDetail(
    @Path("id") id: String
  ): Single<SpecialtiesDetailResponse>

  companion object {
    // No method here calls this path; the repository passes it to the shared network wrapper.
    const val SPECIALTIES_LAYOUT_END_POINT = "layout_settings/specialties"
  }
}
