/*
 * Base FCM messaging service that apps subclass to receive pushes. Each incoming message is logged
 * and its sender and data are passed to handlePushMessage. When Firebase issues a new token,
 * DhFcmHelper.updatePushToken clears the stored registration and queues a fresh registration run.
 */
package com.ixlato.lib.push.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

abstract class DhFirebaseListenerService : FirebaseMessagingService() {

  private val helper: DhFcmHelper by lazy(LazyThreadSafetyMode.NONE) {
    DhFcmHelper(applicationContext)
  }

  /**
   * Logs the received message and passes its sender and data to [handlePushMessage].
   *
   * @param message message data send from Firebase
   */
  override fun onMessageReceived(message: RemoteMessage) {
    val from = message.from
    val data = message.data
    Timber.d("Push received from: %s data: %s", from, data.toString())

    handlePushMessage(from, data)
  }

  /**
   * Called if the FCM registration token is updated. Clears the stored token and registers again.
   *
   * @param token updated FCM registration token.
   */
  override fun onNewToken(token: String) {
    super.onNewToken(token)
    // Calling updatePushToken makes the registration service fetch and sync a token even when an
    // older one was marked as synced.
    helper.updatePushToken()
  }

  /**
   * Override this function to handle the push message in other modules.
   *
   * @param from FCM sender id
   * @param data message passed
   */
  abstract fun handlePushMessage(from: String?, data: MutableMap<String, String>?)
}
