/*
 * Handles Firebase push messages for MyChart by reading the data payload's type field. Only
 * app-link pushes become a local notification and are reported as handled. A false result tells
 * the caller that this provider did not consume the message.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import com.ixlato.app.enterprise.notifications.AppLinkPushNotification
import com.ixlato.app.enterprise.notifications.PushNotificationType
import com.ixlato.app.enterprise.notifications.appLinkPush
import com.ixlato.lib.milton.setu.MyChartFcmPushProvider
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class MyChartFcmPushProviderImpl(private val applicationContext: Context) : MyChartFcmPushProvider {

    companion object {
        const val TYPE = "type"
    }

    override fun handleMessageReceived(
        message: RemoteMessage,
    ): Boolean {
        val data = message.data
        Timber.d("Push received from: %s data: %s", message.from, data.toString())

        // A payload without a type key gives null, which matches no branch and falls to else.
        val wasHandled = when (data[TYPE]) {
            PushNotificationType.APP_LINK.type -> {
                // handle app link...
                val appLinkPushData = message.appLinkPush
                // Builds the notification with the application context and then posts it
                // immediately.
                val appLinkNotification = AppLinkPushNotification(applicationContext, appLinkPushData)
                appLinkNotification.send()
                true
            }
            else -> {
                false
            }
        }

        return wasHandled
    }
}
