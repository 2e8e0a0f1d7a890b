/*
 * A navigation flow that shows a dialog fragment; without a tag, the dialog's class simple name
 * is used.
 */
package com.ixlato.lib.mvvm

import androidx.fragment.app.DialogFragment

abstract class FlowFragmentDialog : Mvvm.Flow {

    abstract fun getFragment(): DialogFragment

    open fun getFragmentTag(): String? = null
}
