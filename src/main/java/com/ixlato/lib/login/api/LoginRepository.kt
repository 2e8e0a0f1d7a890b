/*
 * Abstracts the login network calls behind Single-returning methods, taking a plain username
 * instead of the request body type.
 */
package com.ixlato.lib.login.api

import com.ixlato.lib.login.api.responses.LoginSamlDefaultStyle
import com.ixlato.lib.login.api.responses.LoginTransitionStyle
import com.ixlato.lib.login.api.responses.UsernameTransitionResult

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface LoginRepository {
    /**
     * Only this method is marked, so tools flag callers that drop its Single without subscribing.
     */
    @CheckReturnValue
    fun getSaml(): Single<LoginSamlDefaultStyle>
    fun getTransitionLayout(): Single<LoginTransitionStyle>
    fun sendTransitionUsername(username: String): Single<UsernameTransitionResult>
}
