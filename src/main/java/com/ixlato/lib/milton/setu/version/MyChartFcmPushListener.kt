/*
 * Receives MyChart push messages and token changes for the app. Incoming messages go first to the
 * injected MyChartFcmPushProvider, while a new token wipes saved push preferences and reruns the
 * registration check.
 */
package com.ixlato.lib.milton.setu.version

import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.setu.MyChartFcmPushProvider
import com.ixlato.lib.push.fcm.DhFcmHelper
import com.ixlato.lib.push.fcm.DhFcmPrefs
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.api.interfaces.IWPDeepLink

class MyChartFcmPushListener : EpicFirebaseMessagingService() {
    /**
     * Created on first use, with no synchronization.
     */
    private val helper by lazy(LazyThreadSafetyMode.NONE) { DhFcmHelper(applicationContext) }
    private val fcmPushListenerImpl by koin.inject<MyChartFcmPushProvider>()

    override fun onMessageReceived(remoteMessage: RemoteMessage, deepLinkIfAvailable: IWPDeepLink?) {

        // Only a false result from the provider passes the message on to the portal library.
        if (fcmPushListenerImpl.handleMessageReceived(remoteMessage).not()) {
            super.onMessageReceived(remoteMessage, deepLinkIfAvailable)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Reset out stored values and perform the push notification check to get the registered tokens.
        DhFcmPrefs.clear(applicationContext)
        helper.performFcmRegistrationCheck()
    }

    companion object {

        const val TYPE = "type"
    }
}
