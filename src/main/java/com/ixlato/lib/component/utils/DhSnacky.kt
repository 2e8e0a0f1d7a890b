/*
 * Adds snacky shortcuts on View and Fragment that build a Snackbar and show it at once. The
 * Fragment versions forward to the View versions through the fragment's view.
 */
package com.ixlato.lib.component.utils

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Show a `Snackbar` with the specified `contentResId` with an optional `time`
 */
fun View.snacky(@StringRes contentResId: Int, time: Int = Snackbar.LENGTH_SHORT) {
    // time accepts Snackbar durations such as LENGTH_SHORT or LENGTH_LONG.
    Snackbar.make(this, contentResId, time).show()
}

/**
 * Show a `Snackbar` with the specified `content` with an optional `time`
 */
fun View.snacky(content: String, time: Int = Snackbar.LENGTH_SHORT) {
    Snackbar.make(this, content, time).show()
}

/**
 * Show a `Snackbar` with the specified `contentResId` with an optional `time`
 */
fun Fragment.snacky(@StringRes contentResId: Int, time: Int = Snackbar.LENGTH_SHORT) {
    // If the fragment has no view, for example before onCreateView or after its view is destroyed,
    // nothing is shown.
    view?.snacky(contentResId, time)
}

/**
 * Show a `Snackbar` with the specified `content` with an optional `time`
 */
fun Fragment.snacky(content: String, time: Int = Snackbar.LENGTH_SHORT) {
    view?.snacky(content, time)
}
