/*
 * Implements device authentication and push token updates over AppApiService. It uses ApiProvider
 * for the stored token and key, and the provider-login classes for saved credentials.
 * authenticateDevice picks one of two paths depending on whether an app auth token is already
 * stored.
 */
package com.ixlato.app.enterprise.api

import com.ixlato.app.enterprise.api.post.AuthenticationPostBody
import com.ixlato.app.enterprise.api.post.UpdatePushTokenPostBody
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providerLogin.api.ProviderLoginRepository

import io.reactivex.Completable
import io.reactivex.Observable

import timber.log.Timber

class AppRepositoryImpl(
    private val authenticationApiService: AppApiService,
    private val apiProvider: ApiProvider,
    private val providerLoginProvider: ProviderLoginProvider,
    private val providerLoginRepository: ProviderLoginRepository,
) : AppRepository {

    override fun authenticateDevice(): Completable {
        // When a token is stored, it is kept as is. Saved provider credentials, if any, are posted
        // again and the response is saved; with no credentials the Completable completes at once.
        return if (!apiProvider.authToken.isNullOrEmpty()) {
            Timber.d("Using current auth token")
            providerLoginProvider.getCredentials()?.let { credentials ->
                Observable.just(credentials)
                    .flatMap { providerLoginRepository.postProviderLogin(credentials).toObservable() }
                    .doOnNext { response -> providerLoginProvider.saveAuthResponse(response) }
                    .doOnError { e ->
                        if (e.stackTraceToString().contains(other = "HTTP 401")) {
                            providerLoginProvider.deleteCredentials()
                            providerLoginProvider.logout()
                        }
                    }
                    .onErrorResumeNext(Observable.empty())
                    .ignoreElements()
            } ?: Completable.complete()

        } else {
            // Without a token, the API key is exchanged for one, which is stored on success.
            // Errors on this path reach the subscriber.
            authenticationApiService.getAuthToken(
                postBody = AuthenticationPostBody(apiKey = apiProvider.apiKey)
            )
                .doOnSuccess { response ->
                    Timber.d("Received new auth token")
                    apiProvider.authToken = response.authToken
                }
                .ignoreElement()
        }
    }

    override fun updatePushToken(pushToken: String): Completable {
        return authenticationApiService.updatePushToken(
            postBody = UpdatePushTokenPostBody(
                pushToken = pushToken
            )
        )
    }
}
