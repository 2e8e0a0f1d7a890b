/*
 * Shared helpers for the package: access checks that turn a WPAPIAccessResult into a Boolean or an
 * optional Intent, a class-name test for activities, and a way to run work on the Android main
 * thread while the calling thread waits.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.ixlato.lib.component.utils.DhOptional

import epic.mychart.android.library.api.enums.WPAPIAccessResult

import java.util.concurrent.CountDownLatch

fun WPAPIAccessResult.hasAccess(): Boolean{
  return  this == WPAPIAccessResult.ACCESS_ALLOWED
}


/**
 * Any result other than ACCESS_ALLOWED gives an empty DhOptional, so callers never receive an
 * intent they may not open.
 */
fun Intent.hasAccess(access: WPAPIAccessResult): DhOptional<Intent>{
    return if(access.hasAccess()) DhOptional(this) else DhOptional(null)
}


/**
 * A null activity or a class with no canonical name, such as an anonymous class, gives false.
 */
val Activity?.isEpicActivity: Boolean
    get() = this?.javaClass?.canonicalName?.let {
        it.contains("com.brivitra") || it.contains("epic.mychart")
    }  ?: false


fun forceAndroidMainThreadAndBlock(action: () -> Unit){
    if (Looper.myLooper() == Looper.getMainLooper())
        action()
    else {
        // post once and block the calling thread until the main thread has run the action
        val done = CountDownLatch(1)
        Handler(Looper.getMainLooper()).post {
            action()
            done.countDown()
        }
        done.await()
    }
}
