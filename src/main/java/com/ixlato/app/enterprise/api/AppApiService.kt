/*
 * Retrofit endpoints, relative to the client's base URL: a POST that trades a request body for an
 * auth token response, and a PUT that registers a device push token and emits only completion.
 */
package com.ixlato.app.enterprise.api

import com.ixlato.app.enterprise.api.post.AuthenticationPostBody
import com.ixlato.app.enterprise.api.post.UpdatePushTokenPostBody
import com.ixlato.app.enterprise.api.response.AuthenticationResponse

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

interface AppApiService {
    @CheckReturnValue
    @POST("auth")
    fun getAuthToken(
        @Body postBody: AuthenticationPostBody
    ): Single<AuthenticationResponse>

    @CheckReturnValue
    @PUT("devices")
    fun updatePushToken(@Body postBody: UpdatePushTokenPostBody): Completable
}
