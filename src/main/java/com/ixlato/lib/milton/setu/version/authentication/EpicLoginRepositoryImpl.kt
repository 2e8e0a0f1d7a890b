/*
 * Implements EpicLoginRepository by passing each login style straight to the Epic library's static
 * WPAPIAuthentication calls, always with the listener given at construction. These methods return
 * nothing. The outcome arrives later as an activity result through that listener, and requestCode
 * is what ties a call to its result.
 */
package com.ixlato.lib.milton.setu.version.authentication

import com.ixlato.lib.milton.setu.authenication.EpicLoginRepository
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener

class EpicLoginRepositoryImpl(private val listener: IWPOnLoginListener): EpicLoginRepository {
  override fun login(username: String, password: String, requestCode: Int) {
    WPAPIAuthentication.login(this.listener, username, password, requestCode)
  }

  override fun loginWithToken(username: String, token: String, requestCode: Int) {
    WPAPIAuthentication.loginWithToken(this.listener, username, token, requestCode)
  }

  override fun loginWithBiometric(requestCode: Int) {
    WPAPIAuthentication.loginWithBiometric(this.listener, requestCode)
  }

  override fun loginWithPasscode(passcode: String, requestCode: Int) {
    WPAPIAuthentication.loginWithPasscode(this.listener, passcode, requestCode)
  }
}
