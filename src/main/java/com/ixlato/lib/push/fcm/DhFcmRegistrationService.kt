/*
 * Runs as queued background work that makes sure this device has an FCM token and that the server
 * has it. onHandleWork checks Play services through DhFcmHelper. On failure it posts an error
 * notification, unless DismissService has turned that off in DhFcmPrefs. Otherwise it fetches a
 * token with retries, stores it, sends it through the injected DhFcmProvider and records the send
 * result as the sync flag. DhFcmHelper reads that flag to decide whether to enqueue this work
 * again.
 */
package com.ixlato.lib.push.fcm

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils

import androidx.annotation.ColorRes
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ixlato.lib.push.fcm.rx.RxFirebaseInstallations

import java.util.Random

import kotlin.jvm.JvmStatic

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Obtains an FCM registration token and syncs it with the server.
 *
 * @constructor Create empty Dh FCM registration service
 */
class DhFcmRegistrationService : JobIntentService() {

  /**
   * Delay in milliseconds before the next retry of an empty token. Zero means no delay has been
   * chosen yet.
   */
  private var backoffCount: Long = 0
  /**
   * Retries done so far in the current backoff run. It is compared against MAX_BACKOFF_ATTEMPTS.
   */
  private var backoffAttempts: Int = 0
  private val random: Random by lazy(LazyThreadSafetyMode.NONE) {
    Random()
  }

  private val fcmHelper: DhFcmHelper by lazy(LazyThreadSafetyMode.NONE) {
    DhFcmHelper(applicationContext)
  }

  /**
   * The colour is looked up from the provider on each read, not cached.
   */
  @get:ColorRes
  private val colorPrimary: Int
    get() = provider.getAppPrimaryColorResId()

  private val provider: DhFcmProvider by inject()

  /**
   * JobIntentService calls this off the main thread, which is why the blocking fetch and the
   * sleeps below are acceptable here.
   */
  override fun onHandleWork(intent: Intent) {
    val intentError = fcmHelper.checkGooglePlayServices()
    if (intentError == null) {
      registerWithFcm()
    } else {
      showErrorNotification(intentError)
    }
  }

  private fun showErrorNotification(intentError: PendingIntent) {
    val context = applicationContext
    // The flag is cleared by DismissService, so a dismissed error is not shown again by later
    // runs.
    if (DhFcmPrefs.shouldShowError(context)) {
      showErrorNotification(this, intentError, colorPrimary)
    }
    stopSelf()
  }

  private fun registerWithFcm() {
    val context = applicationContext

    var registrationToken = DhFcmPrefs.getRegistrationTokenFromPrefs(context)

    // When a token is already stored, the fetch is skipped and only the server sync below runs.
    if (TextUtils.isEmpty(registrationToken)) {
      try {
        // This waits on the worker thread. A failed fetch surfaces as an exception and lands in
        // the catch block.
        registrationToken = RxFirebaseInstallations.getInstanceId().blockingGet()

        if (registrationToken.isNullOrEmpty()) {
          // On null token back off and retry
          if (backoffAttempts >= MAX_BACKOFF_ATTEMPTS) {
            // Reached on the sixth empty result. By then five sleeps have already happened.
            Timber.e("Continually Failed to register with FCM after backing off. ")
            DhFcmPrefs.setTokenSyncedWithServer(context, false)
            DhFcmPrefs.setRegistrationTokenInPrefs(context, "")
            resetBackoff()
            stopSelf()
            return
          }
          // If was not setup start from 2-3sec then double
          if (backoffCount == 0L) {
            // The first delay is 2000 to 2999 ms. For example, a random value of 500 gives sleeps
            // of 2500, 5000, 10000, 20000 and 40000 ms before giving up.
            backoffCount = (random.nextInt(1000) + BACKOFF_MILLIS).toLong()
          }
          SystemClock.sleep(backoffCount)
          backoffCount *= 2
          backoffAttempts++
          registerWithFcm()
          return
        } else {
          // Save registration Token locally
          DhFcmPrefs.setRegistrationTokenInPrefs(context, registrationToken)
        }
      } catch (e: Exception) {
        Timber.e(e, "Error getting registration token.")
        // The sync flag is left false, so the next DhFcmHelper check starts registration again.
        DhFcmPrefs.setTokenSyncedWithServer(context, false)
        stopSelf()
        return
      }
    }

    // Send Registration Token to the server
    if (!DhFcmPrefs.isTokenSyncedWithServer(context)) {
      resetBackoff()
      // The server's answer becomes the sync flag. A false answer makes the next check retry the
      // whole run.
      DhFcmPrefs.setTokenSyncedWithServer(
          context,
          sendGcmPushTokenToServer(registrationToken!!)
      )
    }

    stopSelf()
  }

  private fun sendGcmPushTokenToServer(pushToken: String): Boolean {
    return provider.sendFcmPushTokenToServer(pushToken)
  }

  private fun resetBackoff() {
    backoffAttempts = 0
    // The delay is reseeded, not zeroed. Any later backoff in this instance therefore starts from
    // this fresh 2000 to 2999 ms value.
    backoffCount = (random.nextInt(1000) + BACKOFF_MILLIS).toLong()
  }

  /**
   * Handles the notification's dismiss action. It stops future error notifications and removes the
   * current one.
   */
  class DismissService : IntentService(TAG) {

    companion object {
      val TAG = DismissService::class.java.simpleName
    }

    override fun onHandleIntent(intent: Intent?) {
      val context = this.applicationContext
      DhFcmPrefs.setShouldShowError(context, false)
      // Uses the same FCM_NOTIFICATION id that showErrorNotification posts with.
      NotificationManagerCompat.from(context).cancel(FCM_NOTIFICATION)
    }
  }

  companion object {
    const val TAG = "DhFcmRegistrationService"
    private const val BACKOFF_MILLIS = 2000
    private const val FCM_NOTIFICATION = 3895
    private const val MAX_BACKOFF_ATTEMPTS = 5

    /**
     * Start a service in a background thread.
     *
     * @param context The application context.
     */
    @JvmStatic
    fun start(context: Context) {
      val intent = Intent(context, DhFcmRegistrationService::class.java)
      // Every call uses the same job id, so all registration work goes to this one job.
      enqueueWork(context, DhFcmRegistrationService::class.java, 165748752, intent)
    }

    /**
     * Show an error notification to the user.
     *
     * @param context  The application context.
     * @param pi       Intent launched when the notification is tapped
     * @param colorRes id of the primary color resource
     */
    @JvmStatic
    fun showErrorNotification(context: Context, pi: PendingIntent, @ColorRes colorRes: Int) {
      val message = context.getString(R.string.dh_fcm_error_notification_message_fallback)

      // TAG serves as the channel id, which matches the channel created below.
      val mNotification = NotificationCompat.Builder(context, TAG)
          .setColor(ContextCompat.getColor(context, colorRes))
          .setContentTitle(context.getString(R.string.dh_fcm_error_notification_title))
          .setContentText(message)
          .setSmallIcon(R.drawable.dh_fcm_notif_small_icon)
          .setStyle(NotificationCompat.BigTextStyle().bigText(message))
          .addAction(getDismissAction(context))
          .setContentIntent(pi)
          .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
          .setCategory(NotificationCompat.CATEGORY_ERROR)
          .build()

      val notificationManager = context.getSystemService(
          Context.NOTIFICATION_SERVICE
      ) as NotificationManager

      val name = context.getString(R.string.dh_fcm_error_channel_title)
      // Creating a channel with an existing id does not duplicate it, so running this on every
      // error is harmless.
      val mChannel = NotificationChannel(TAG, name, NotificationManager.IMPORTANCE_HIGH)
      mChannel.setShowBadge(true)
      mChannel.setDescription(context.getString(R.string.dh_fcm_error_channel_desc))
      notificationManager.createNotificationChannel(mChannel)
      NotificationManagerCompat.from(context).notify(FCM_NOTIFICATION, mNotification)
    }

    @JvmStatic
    private fun getDismissAction(context: Context): NotificationCompat.Action {
      val dismissIntent = Intent(context, DismissService::class.java)
      // FLAG_UPDATE_CURRENT with the fixed request code 1 reuses a single PendingIntent for every
      // dismiss action.
      val piClear = PendingIntent.getService(
          context,
          1,
          dismissIntent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )

      return NotificationCompat.Action(
          R.drawable.dh_fcm_notif_action_dismiss,
          context.getString(R.string.dh_fcm_error_notification_action_dismiss),
          piClear
      )
    }
  }
}
