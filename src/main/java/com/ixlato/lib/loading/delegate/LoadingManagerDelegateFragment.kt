/*
 * Loading delegate of a fragment, bound between onStart and onStop; activity-level loading is
 * handed to the host activity's delegate.
 */
package com.ixlato.lib.loading.delegate

import androidx.fragment.app.Fragment

interface LoadingManagerDelegateFragment : LoadingManagerDelegate {

    fun onStart(fragment: Fragment)

    fun onStop()
}
