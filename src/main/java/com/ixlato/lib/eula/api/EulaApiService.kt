/*
 * Declares the Retrofit GET call that fetches the terms of service as a single response.
 */
package com.ixlato.lib.eula.api

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET

interface EulaApiService {

  @CheckReturnValue
  @GET("terms_of_service")
  fun getEula(): Single<EulaResponse>
}
