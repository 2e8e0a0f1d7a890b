/*
 * A navigation flow that builds an alert dialog for the given activity, which the flow handler
 * then shows.
 */
package com.ixlato.lib.mvvm

import android.app.Activity
import androidx.appcompat.app.AlertDialog

abstract class FlowAlertDialog : Mvvm.Flow {

    abstract fun getAlertDialog(activity: Activity): AlertDialog
}
