/*
 * Declares the Retrofit endpoints for the login screens: two GET calls that fetch layout settings
 * and one POST that submits a username, each answered as an RxJava Single.
 */
package com.ixlato.lib.login.api

import com.ixlato.lib.login.api.post.UsernameTransition
import com.ixlato.lib.login.api.responses.LoginSamlDefaultStyle
import com.ixlato.lib.login.api.responses.LoginTransitionStyle
import com.ixlato.lib.login.api.responses.UsernameTransitionResult

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApiService {
    @GET("layout_settings/saml_landing")
    fun getSaml(): Single<LoginSamlDefaultStyle>

    @GET("layout_settings/user_transition")
    fun getTransitionLayout(@Query("initialScreen") initialScreen: Boolean = false): Single<LoginTransitionStyle>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL.
     */
    @POST("/mychart_login_type")
    fun sendTransitionUsername(@Body usernameTransition: UsernameTransition): Single<UsernameTransitionResult>
}
