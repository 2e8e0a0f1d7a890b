/*
 * Loading delegate of a view, bound while the view is attached to a window; activity-level
 * loading is handed to the activity's delegate.
 */
package com.ixlato.lib.loading.delegate

import android.view.ViewGroup

interface LoadingManagerDelegateViewGroup : LoadingManagerDelegate {

    fun onAttachedToWindow(viewGroup: ViewGroup)

    fun onDetachedFromWindow()
}
