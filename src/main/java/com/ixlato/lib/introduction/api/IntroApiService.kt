/*
 * Declares the Retrofit endpoints on the introduction path: a GET fetches the slide content and a
 * POST reports the slides as viewed.
 */
package com.ixlato.lib.introduction.api

import com.ixlato.lib.introduction.api.response.IntroductionResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET
import retrofit2.http.POST

internal interface IntroApiService {
    @GET("introduction")
    @CheckReturnValue
    fun getTutorialSlides(): Single<IntroductionResponse>

    @POST("introduction")
    @CheckReturnValue
    fun sendTutorialSlidesViewed(): Completable
}
