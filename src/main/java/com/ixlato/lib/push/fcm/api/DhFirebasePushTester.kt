/*
 * Sends an FCM data push to this device's own stored registration token, for testing. sendFcmPush
 * gets the Retrofit Service from Koin, wraps the token and data in a PushBodyModel, and posts it
 * with the key and JSON headers. A Service must be registered in Koin, as fcmModule does, before
 * the first call.
 */
package com.ixlato.lib.push.fcm.api

import android.content.Context
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.push.fcm.DhFcmPrefs
import io.reactivex.Completable
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The [DhFirebasePushTester] can be used for *testing* only NOT for production code.
 * It is a remote messaging service to send push notifications to *this device* using
 * a Firebase backend.
 */
object DhFirebasePushTester {

    private const val CONTENT_TYPE = "application/json"
    /**
     * String.format fills this with the server key, so a key "abc" gives the header value
     * "key=abc".
     */
    private const val AUTH_KEY = "key=%s"

    /**
     * Sends an FCM push to this device.
     * The [serverApiKey] parameter is the Firebase project's Server-Api-Key.
     * The [data] is the map of key-value pairs passed in the push notification.
     *
     * @return A [Completable] that will complete successfully if the push HTTP
     * request was accepted, or will emit an error otherwise.
     */
    @CheckReturnValue
    @JvmStatic
    fun sendFcmPush(context: Context, serverApiKey: String, data: Map<String, String>): Completable {
        // The Service is looked up on every call rather than cached, so the Koin graph must
        // already provide one.
        val fcmService: Service = koin.get()
        // The token is read from prefs at call time, but Retrofit's Rx adapter sends the request
        // only when the returned Completable is subscribed.
        return fcmService.sendPush(
            buildPushBody(DhFcmPrefs.getRegistrationTokenFromPrefs(context), data),
            String.format(AUTH_KEY, serverApiKey),
            CONTENT_TYPE
        )
    }

    /**
     * A null token is not rejected but becomes one empty string, so the list always holds exactly
     * one entry.
     */
    private fun buildPushBody(pushKey: String?, data: Map<String, String>) = PushBodyModel(
        mutableListOf<String>().apply { add(pushKey ?: "") },
        data
    )

    /**
     * Retrofit implements this interface, and "send" resolves against the base URL set in
     * fcmModule.
     */
    interface Service {
        /**
         * Sends a push message over HTTP.
         * @param body JSON building the push request (see [PushBodyModel]).
         * @param auth Your FCM key, see [sendFcmPush].
         * @param contentType Always [CONTENT_TYPE].
         */
        @POST("send")
        @CheckReturnValue
        fun sendPush(
            @Body body: PushBodyModel,
            @Header("Authorization") auth: String,
            @Header("Content-Type") contentType: String
        ): Completable
    }

}
