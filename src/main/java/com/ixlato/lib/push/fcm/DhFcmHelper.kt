/*
 * Decides whether this device needs an FCM registration run and checks whether Google Play
 * services can be used. The registration check reads the stored token and sync flag from
 * DhFcmPrefs and enqueues DhFcmRegistrationService only when either is missing. There are two
 * availability checks: one for an Activity that can show an error dialog, and one for background
 * callers that returns a PendingIntent.
 */
package com.ixlato.lib.push.fcm

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import timber.log.Timber

/**
 * Helper class for FCM/GMS
 *
 * @property context Application context
 */
class DhFcmHelper(context: Context) {

  /**
   * Only the application context is kept, so a helper built from an Activity does not keep that
   * Activity alive.
   */
  private val context: Context = context.applicationContext
  private val gmsAvailability: GoogleApiAvailability by lazy(LazyThreadSafetyMode.NONE) {
    GoogleApiAvailability.getInstance()
  }

  private fun isGooglePlayServicesAvailable(): Int {
    return gmsAvailability.isGooglePlayServicesAvailable(context)
  }

  /**
   * Obtain a registration token for the app
   */
  fun performFcmRegistrationCheck() {
    val existingToken = DhFcmPrefs.getRegistrationTokenFromPrefs(context)

    Timber.d("FCM Registration Token: %s", existingToken)

    // Registration runs when no token is stored or the stored token was never confirmed by the
    // server. Otherwise this call does nothing beyond logging.
    if (TextUtils.isEmpty(existingToken) || !DhFcmPrefs.isTokenSyncedWithServer(context)) {
      startRegistration()
    }
  }

  /**
   * Clears the FCM declared true synced push token and inits registering a new one assigning it
   * to this device.
   */
  fun updatePushToken() {
    // The prefs are cleared first, so the check below decides from that cleared state rather than
    // from the old token.
    DhFcmPrefs.clear(context)
    performFcmRegistrationCheck()
  }

  /**
   * Only the three codes below get a dialog, and a null dialog still returns false. Any other
   * non-success code returns false without telling the user.
   */
  fun checkGooglePlayServices(activity: Activity, dialogCancelListener: DialogInterface.OnCancelListener?): Boolean {
    val connectionResult = isGooglePlayServicesAvailable()

    return when (connectionResult) {
      ConnectionResult.SUCCESS -> true
      ConnectionResult.SERVICE_MISSING,
      ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
      ConnectionResult.SERVICE_DISABLED -> {
        val errorDialog = gmsAvailability.getErrorDialog(
            activity,
            connectionResult,
            GMS_ERROR_REQUEST_CODE,
            dialogCancelListener
        )
        errorDialog?.show()
        false
      }
      else -> false
    }
  }

  /**
   * A null result means services are ready. Any other code yields the resolution intent that
   * DhFcmRegistrationService shows as a notification.
   */
  fun checkGooglePlayServices(): PendingIntent? {
    val connectionResult = isGooglePlayServicesAvailable()
    return when (connectionResult) {
      ConnectionResult.SUCCESS -> null
      else -> {
        gmsAvailability.getErrorResolutionPendingIntent(
            context,
            connectionResult,
            GMS_ERROR_REQUEST_CODE
        )
      }
    }
  }

  private fun startRegistration() {
    DhFcmRegistrationService.start(context)
  }

  companion object {
    const val GMS_ERROR_REQUEST_CODE = 1985
  }
}
