/*
 * Declares the Retrofit POST that sends a referral body to the survey path and returns one
 * ReferralResponse.
 */
package com.ixlato.lib.referralWidget.api

import com.ixlato.lib.referralWidget.api.response.ReferralResponse
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ReferralWidgetApiService {

    /**
     * The endpoint string goes in query parameter s, not in the path.
     */
    @CheckReturnValue
    @Headers("Accept: application/json")
    @POST("redcap/surveys/")
    fun submitReferral(@Query("s") endPoint: String, @Body referral: RequestBody): Single<ReferralResponse>
}
