/*
 * Puts provider-login data access behind two Single-returning calls, so callers don't depend on
 * Retrofit directly; @CheckReturnValue flags ignored results, since nothing runs until
 * subscription.
 */
package com.ixlato.lib.providerLogin.api

import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import com.ixlato.lib.providerLogin.api.response.ProviderLoginStyle
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface ProviderLoginRepository {

    @CheckReturnValue
    fun getProviderLogin(): Single<ProviderLoginStyle>

    @CheckReturnValue
    fun postProviderLogin(loginCredentials: LoginCredentials): Single<AuthedLoginResponse>
}
