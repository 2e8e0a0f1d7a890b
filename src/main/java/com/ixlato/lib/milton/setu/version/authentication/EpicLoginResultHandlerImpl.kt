/*
 * Turns activity results from an Epic login into EpicLoginResult values and publishes them on a
 * shared flow for collectors. A result flagged as an intermediate step is ignored. A canceled
 * result is decoded by the library and mapped through toRepoLoginResult, while an OK result is
 * always treated as success.
 */
package com.ixlato.lib.milton.setu.version.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixlato.lib.milton.setu.authenication.EpicLoginResult
import com.ixlato.lib.milton.setu.authenication.EpicLoginResultHandler
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

class EpicLoginResultHandlerImpl(
  private val context: Context,
) : EpicLoginResultHandler {
  /**
   * There is no replay and one slot of extra buffer, so tryEmit never suspends. A result emitted
   * while nobody is collecting is not delivered to later collectors.
   */
  private val _epicLoginResultFlow = MutableSharedFlow<EpicLoginResult>(extraBufferCapacity = 1)

  /**
   * Exposed as a read-only Flow so only this class can emit.
   */
  override val epicLoginResultFlow = _epicLoginResultFlow as Flow<EpicLoginResult>

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
      Timber.tag(TAG).d("Skipping resultCode: $requestCode, this is a intermediate login step")
    } else if (resultCode == Activity.RESULT_CANCELED) { // resultCode == 0
      Timber.tag(TAG).d("Login Failure or Canceled, so Force Logout")
      val loginResult = WPAPIAuthentication.getLoginResult(data)
      // Failures and user cancels both arrive as RESULT_CANCELED; the library's result inside the
      // intent tells them apart.
      _epicLoginResultFlow.tryEmit(loginResult.toRepoLoginResult(context))
    } else if (resultCode == Activity.RESULT_OK) { // resultCode == -1
      Timber.tag(TAG).d("Login Success")
      _epicLoginResultFlow.tryEmit(EpicLoginResult.Success)
    } else {
      Timber.tag(TAG).e("Completely unexpected activity result code")
      // Any other result code produces a GeneralError with an empty message.
      _epicLoginResultFlow.tryEmit(EpicLoginResult.GeneralError(""))
    }
  }

  companion object {
    private const val TAG = "EpicLoginResultHandler"
  }
}
