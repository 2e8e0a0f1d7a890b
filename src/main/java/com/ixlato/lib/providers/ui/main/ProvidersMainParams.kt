/*
 * Holds a nullable id and name, made Parcelable through the parcelize plugin.
 */
package com.ixlato.lib.providers.ui.main

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProvidersMainParams(
    val id: String?,
    val name: String?,
) : Parcelable
