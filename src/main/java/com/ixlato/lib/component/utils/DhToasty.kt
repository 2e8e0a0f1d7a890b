/*
 * Shows a Toast from either a string resource or a literal string, with the duration defaulting to
 * Toast.LENGTH_SHORT. The View and Fragment variants find a Context and pass the call to the
 * Context variants. Only the Context variants build and show the toast, and they use the
 * application context when useAppContext is true.
 */
package com.ixlato.lib.component.utils

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toasty(@StringRes contentResId: Int, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    Toast.makeText(if (useAppContext) applicationContext else this, contentResId, time).show()
}

fun Context.toasty(content: String, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    Toast.makeText(if (useAppContext) applicationContext else this, content, time).show()
}

fun View.toasty(@StringRes contentResId: Int, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    context.toasty(contentResId, time, useAppContext)
}

fun View.toasty(content: String, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    context.toasty(content, time, useAppContext)
}

fun Fragment.toasty(@StringRes contentResId: Int, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    // requireContext throws IllegalStateException when the Fragment is not attached, so call this
    // only while it has a host.
    requireContext().toasty(contentResId, time, useAppContext)
}

fun Fragment.toasty(content: String, time: Int = Toast.LENGTH_SHORT, useAppContext: Boolean = false) {
    requireContext().toasty(content, time, useAppContext)
}
