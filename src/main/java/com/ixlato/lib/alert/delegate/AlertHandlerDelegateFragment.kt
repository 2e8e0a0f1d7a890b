/*
 * Alert delegate of a fragment, bound to the fragment's view between onStart and onStop.
 */
package com.ixlato.lib.alert.delegate

import androidx.fragment.app.Fragment

interface AlertHandlerDelegateFragment : AlertHandlerDelegate {

    fun onStart(fragment: Fragment)

    fun onStop()
}
