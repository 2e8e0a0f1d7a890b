/*
 * A navigation flow that closes the screen: it finishes the activity when finishActivity() is
 * true, otherwise pops the fragment back stack (or finishes when it is empty). The result is
 * RESULT_OK (isOk) or RESULT_CANCELED; when data is set, it is returned under dataKey.
 */
package com.ixlato.lib.mvvm

import android.os.Parcelable

abstract class FlowClose : Mvvm.Flow {

    open val data: Parcelable? = null

    open val dataKey: String = EXTRA_DATA

    open val isOk: Boolean = true

    open fun finishActivity(): Boolean? = false

    companion object {
        const val EXTRA_DATA = "flow_close_data"
    }
}
