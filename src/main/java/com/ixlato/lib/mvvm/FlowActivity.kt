/*
 * A navigation flow that starts an activity. A resultCode above zero starts it for a result with
 * that request code; the optional animations override the transition when both are set.
 */
package com.ixlato.lib.mvvm

import android.content.Context
import android.content.Intent
import androidx.annotation.AnimRes

abstract class FlowActivity : Mvvm.Flow {

    abstract fun getLaunchIntent(context: Context): Intent

    open val resultCode: Int = 0

    @get:AnimRes
    open val inAnimation: Int? = null

    @get:AnimRes
    open val outAnimation: Int? = null
}
