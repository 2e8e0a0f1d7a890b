/*
 * What the app hands the push library: the upload of the device's push token to its server and
 * the colour used for the library's notifications.
 */
package com.ixlato.lib.push.fcm

import androidx.annotation.ColorRes

interface DhFcmProvider {
    /**
     * Sends the token to the app's server; true once the server has it.
     */
    fun sendFcmPushTokenToServer(pushToken: String): Boolean

    @ColorRes
    fun getAppPrimaryColorResId(): Int
}
