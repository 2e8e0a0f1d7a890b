/*
 * Handles failures while a FragNavController is being set up by logging the error and clearing a
 * shared flag.
 */
package com.ixlato.lib.homescreen.ui.tabs

import kotlin.jvm.internal.Ref

import timber.log.Timber

internal class FragNavErrorHandler(
  private val initializedFragNav: Ref.BooleanRef
) {
  internal suspend fun handle(e: Throwable) {
    Timber.e(e, "Error setting up the FragNavController. Re-setting the frag nav flag")
    // The Ref is shared with its creator, so setting it to false here makes that owner read setup
    // as not done.
    initializedFragNav.element = false
  }
}
