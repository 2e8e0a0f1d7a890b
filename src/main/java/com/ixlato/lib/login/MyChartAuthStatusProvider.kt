/*
 * Exposes MyChart sign-in status both as a current value and as a flow of updates, changed by a
 * suspending setter.
 */
package com.ixlato.lib.login

import kotlinx.coroutines.flow.Flow

interface MyChartAuthStatusProvider {
  /**
   * A flow of mychart auth status updates.
   */
  val authStatusFlow: Flow<Boolean>

  /** Returns true if mychart auth status was successful */
  fun isAuthed(): Boolean

  /** Set mychart auth status. */
  suspend fun setAuthStatus(isAuthed: Boolean)
}
