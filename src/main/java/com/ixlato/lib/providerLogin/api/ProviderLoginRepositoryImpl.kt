/*
 * Implements the repository by passing each call straight to the injected ProviderLoginApiService,
 * adding no caching, mapping or error handling, so results, errors and threading are exactly the
 * service's.
 */
package com.ixlato.lib.providerLogin.api

import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import com.ixlato.lib.providerLogin.api.response.ProviderLoginStyle
import io.reactivex.Single

class ProviderLoginRepositoryImpl(private val apiService: ProviderLoginApiService) : ProviderLoginRepository {

    override fun getProviderLogin(): Single<ProviderLoginStyle> = apiService.getProviderLogin()

    override fun postProviderLogin(loginCredentials: LoginCredentials): Single<AuthedLoginResponse> {
        return apiService.postProviderLogin(loginCredentials)
    }
}
