/*
 * Thin RxJava wrappers around the Epic library's static authentication calls. logout defers the
 * library call until its Completable is subscribed. The two capability checks run when their
 * Single is subscribed and turn any thrown error into false, so an unknown state looks the same as
 * disabled. loginWithToken calls the library directly, and its result comes back through the
 * listener.
 */
package com.ixlato.lib.milton.setu.version.authentication

import android.app.Activity
import android.content.Context
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import timber.log.Timber

object RxEpicAuthentication {

  private const val TAG = "RxEpicAuthentication"

  @CheckReturnValue
  fun loginWithToken(
    username: String,
    authToken: String,
    requestCode: Int,
    listener: IWPOnLoginListener
  ) {
    WPAPIAuthentication.loginWithToken(listener, username, authToken, requestCode)
  }

  @CheckReturnValue
  fun logout(activity: Activity): Completable {
    // Nothing happens until subscription, and an exception from the library call reaches the
    // subscriber as onError.
    return Completable.fromCallable { WPAPIAuthentication.logout(activity) }
  }

  @CheckReturnValue
  fun isBiometricEnabled(context: Context): Single<Boolean> {
    // If the library throws, the error is logged and the Single emits false instead of failing.
    return Single.fromCallable { WPAPIAuthentication.isBiometricEnabled(context) }
      .onErrorReturn {
        Timber.tag(TAG).e(it, "Error Calling RxJava Wrapper for WPAPIAuthentication.isBiometricEnabled")
        false
      }
  }

  @CheckReturnValue
  fun isPasscodeEnabled(context: Context): Single<Boolean> {
    // Same pattern as isBiometricEnabled: an error is logged and becomes false.
    return Single.fromCallable { WPAPIAuthentication.isPasscodeEnabled(context) }
      .onErrorReturn {
        Timber.tag(TAG).e(it, "Error Calling RxJava Wrapper for WPAPIAuthentication.isPasscodeEnabled")
        false
      }
  }
}
