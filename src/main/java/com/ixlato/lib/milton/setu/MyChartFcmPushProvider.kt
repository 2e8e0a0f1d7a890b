package com.ixlato.lib.milton.setu

import com.google.firebase.messaging.RemoteMessage

/**
 * Implemented by the app to handle MyChart push messages.
 */
interface MyChartFcmPushProvider {

    /**
     * Asks the app to see if it can correctly handle this [RemoteMessage]
     *
     * @param message -- the [RemoteMessage] the app should attempt to handle
     * @return -- `true` if the app can handle the [RemoteMessage] `false` otherwise
     */
    fun handleMessageReceived(message: RemoteMessage): Boolean
}
