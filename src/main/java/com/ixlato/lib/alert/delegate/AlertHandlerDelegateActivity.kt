/*
 * Alert delegate of an activity, bound to a view between onStart and onStop.
 */
package com.ixlato.lib.alert.delegate

import android.view.View

interface AlertHandlerDelegateActivity : AlertHandlerDelegate {

    fun onStart(viewForError: View)

    fun onStop()
}
