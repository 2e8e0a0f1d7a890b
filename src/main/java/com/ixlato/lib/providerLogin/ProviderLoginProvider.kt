/*
 * Declares what the provider-login code needs from its host: the API base URL, an observable and
 * settable auth status, storage for login credentials and the authed login response, and logout.
 */
package com.ixlato.lib.providerLogin

import com.ixlato.lib.providerLogin.api.response.AuthedLoginResponse
import com.ixlato.lib.providerLogin.api.response.LoginCredentials
import kotlinx.coroutines.flow.Flow

interface ProviderLoginProvider {
    val baseUrl: String
    val authStatusFlow: Flow<Boolean>
    suspend fun setAuthStatus(authed: Boolean)
    fun isAuthed(): Boolean
    val authResponse: AuthedLoginResponse?
    fun getCredentials(): LoginCredentials?
    fun saveCredentials(credentials: LoginCredentials)
    fun deleteCredentials()
    fun saveAuthResponse(authed: AuthedLoginResponse)
    fun logout()
}
