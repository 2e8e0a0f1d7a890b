/*
 * Connects the FCM push library to the app. It uploads the device push token through
 * AppRepository, but only once an auth token exists. It also supplies the app's primary color
 * resource.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppRepository
import com.ixlato.lib.push.fcm.DhFcmProvider
import timber.log.Timber

class FcmProviderImpl(
    private val appRepository: AppRepository,
    private val apiProvider: ApiProvider
) : DhFcmProvider {

    /**
     * Returns false without contacting the server when the auth token is null or empty. Otherwise
     * it blocks the calling thread until updatePushToken emits, logs any emitted error, and
     * returns true only when the emitted value is null.
     */
    override fun sendFcmPushTokenToServer(pushToken: String): Boolean {
        val authToken = apiProvider.authToken
        if (authToken.isNullOrEmpty()) {
            return false
        } else {
            return appRepository.updatePushToken(pushToken)
                .blockingGet()
                .also {
                    it?.let { Timber.e(it, "Error: Sending push token failed") }
                }
                .let { it == null }
        }
    }

    override fun getAppPrimaryColorResId(): Int {
        return R.color.dh_color_primary
    }
}
