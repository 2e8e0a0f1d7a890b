/*
 * A navigation flow that runs its own action with the current activity (open a link, dial, start
 * several screens...).
 */
package com.ixlato.lib.mvvm

import android.app.Activity

abstract class FlowActionWithActivity : Mvvm.Flow {

    abstract fun doAction(activity: Activity)
}
