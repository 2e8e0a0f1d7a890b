/*
 * Parcelable flag record carrying a key, version, description and on/off state for showing in a
 * list.
 */
package com.ixlato.app.enterprise.debug.flags

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DisplayFeatureFlag(
    val key: String,
    val version: String,
    val description: String,
    val enabled: Boolean
) : Parcelable
