/*
 * Declares the Retrofit endpoints for provider login: a GET fetches the login screen's style
 * settings and a POST sends credentials, each returning an RxJava Single that emits one response
 * or an error.
 */
package com.ixlato.lib.providerLogin.api

import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import com.ixlato.lib.providerLogin.api.response.ProviderLoginStyle
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ProviderLoginApiService {
    @GET("layout_settings/provider_login")
    @CheckReturnValue
    fun getProviderLogin(): Single<ProviderLoginStyle>

    @POST("provider_login")
    fun postProviderLogin(@Body loginCredentials: LoginCredentials): Single<AuthedLoginResponse>
}
