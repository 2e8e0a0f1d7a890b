/*
 * Routes a show or hide request for a LoadingType to a ViewGroup. The fragment and activity forms
 * only choose that ViewGroup and then delegate to the ViewGroup form.
 */
package com.ixlato.lib.loading

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

fun ViewGroup.showLoadingExt(type: LoadingType, show: Boolean) {
    // add runs first on every call, so show or hide finds the indicator view already inserted.
    type.add(this)
    when {show->type.show(this)
        else->type.hide(this)
    }
}

fun Activity.showLoadingExt(type: LoadingType, show: Boolean,
                             viewGroup: ViewGroup = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup) {
    viewGroup.showLoadingExt(type, show)
}

fun Fragment.showLoadingExt(type: LoadingType, show: Boolean) {
    val v = view
    val container = v?.parent
    if (v is FrameLayout) {
        v.showLoadingExt(type, show)
    } else if (container is ViewGroup) {
        container.showLoadingExt(type, show)
    } else {
        activity?.showLoadingExt(type, show)
    }
}
