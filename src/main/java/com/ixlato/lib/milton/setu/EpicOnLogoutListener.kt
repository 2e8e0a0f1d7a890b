/*
 * Logout callbacks; the start and finish callbacks each receive the activity involved.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity

interface EpicOnLogoutListener {

    fun shouldUseCustomUI(): Boolean

    fun onLogoutStarted(activity: Activity): Unit

    fun onLogoutFinished(activity: Activity): Unit

    fun canDismissUI(): Unit

}
