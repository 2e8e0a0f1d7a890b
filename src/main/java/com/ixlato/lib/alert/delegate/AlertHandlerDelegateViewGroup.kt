/*
 * Alert delegate of a view, bound while the view is attached to a window.
 */
package com.ixlato.lib.alert.delegate

import android.view.View

interface AlertHandlerDelegateViewGroup : AlertHandlerDelegate {

    fun onAttachedToWindow(view: View)

    fun onDetachedFromWindow()
}
