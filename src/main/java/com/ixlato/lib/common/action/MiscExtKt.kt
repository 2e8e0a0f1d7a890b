/*
 * Reads Parcelable extras and Parcelable lists from an Intent or Bundle, using the class-typed
 * getter on newer platforms and the deprecated untyped getter on older ones. The reified T gives
 * the class on new devices and the expected result type on old ones, so callers never branch on
 * SDK level themselves.
 */
package com.ixlato.lib.common.action

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Intent.parcelable(key: String) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(key, T::class.java)
    } else getParcelableExtra(key)

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Bundle.parcelable(key: String) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else getParcelable(key)

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableArrayListExtra(key, T::class.java)
    } else getParcelableArrayListExtra(key)

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableArrayList(key, T::class.java)
    } else getParcelableArrayList(key)
