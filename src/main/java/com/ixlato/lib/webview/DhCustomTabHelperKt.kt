/*
 * Gives Java callers the class name DhCustomTabHelperKt for these functions. The extension
 * functions let a Context, Fragment, DhBaseActivity or View start the custom-tab-or-web-view
 * launch. Each one passes its colour resources down unchanged, and the call ends in
 * DhCustomTabHelper.launchCustomTabOrFallback with the owning Context.
 */
@file:JvmName("DhCustomTabHelperKt")

package com.ixlato.lib.webview

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseActivity

/**
 * Extension Utility Methods to decide between launching Chrome Custom Tab or a WebView
 */

fun Context.launchCustomTabOrFallback(url: String,
                                      @ColorRes toolbarColor: Int = R.color.dh_color_toolbar,
                                      @ColorRes toolbarSecondaryColor: Int = R.color.dh_color_toolbar_accent) {
    DhCustomTabHelper.launchCustomTabOrFallback(this, url, toolbarColor, toolbarSecondaryColor)
}

fun Fragment.launchCustomTabOrFallBack(url: String,
                               @ColorRes toolbarColor: Int = R.color.dh_color_toolbar,
                               @ColorRes toolbarSecondaryColor: Int = R.color.dh_color_toolbar_accent) {
    // A Fragment that is not attached to a host has a null context, and then nothing is launched.
    context?.launchCustomTabOrFallback(url, toolbarColor, toolbarSecondaryColor)
}

fun DhBaseActivity.launchCustomTabOrFallBack(url: String,
                                     @ColorRes toolbarColor: Int = R.color.dh_color_toolbar,
                                     @ColorRes toolbarSecondaryColor: Int = R.color.dh_color_toolbar_accent) {
    // Forwards the same arguments to launchCustomTabOrFallback, with this activity as the
    // receiver.
    launchCustomTabOrFallback(url, toolbarColor, toolbarSecondaryColor)
}

fun View.launchCustomTabOrFallBack(url: String,
                               @ColorRes toolbarColor: Int = R.color.dh_color_toolbar,
                               @ColorRes toolbarSecondaryColor: Int = R.color.dh_color_toolbar_accent) {
    // A View's context is non-null here, so this call always reaches the launch.
    context.launchCustomTabOrFallback(url, toolbarColor, toolbarSecondaryColor)
}
