/*
 * Forwards each repository call to the Retrofit service unchanged, except that the username is
 * wrapped into the request body for the POST.
 */
package com.ixlato.lib.login.api

import com.ixlato.lib.login.api.post.UsernameTransition
import com.ixlato.lib.login.api.responses.LoginSamlDefaultStyle
import com.ixlato.lib.login.api.responses.LoginTransitionStyle
import com.ixlato.lib.login.api.responses.UsernameTransitionResult

import io.reactivex.Single

class LoginRepositoryImpl(private val apiService: LoginApiService) : LoginRepository {
    override fun getSaml(): Single<LoginSamlDefaultStyle> = apiService.getSaml()
    /**
     * Relies on the service's default, so this query always sends initialScreen=false.
     */
    override fun getTransitionLayout(): Single<LoginTransitionStyle> = apiService.getTransitionLayout()
    override fun sendTransitionUsername(username: String): Single<UsernameTransitionResult> =
        apiService.sendTransitionUsername(UsernameTransition(username = username))
}
