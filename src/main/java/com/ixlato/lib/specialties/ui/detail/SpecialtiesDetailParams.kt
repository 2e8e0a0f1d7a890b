/*
 * The fragment's arguments: a required id and an optional display name.
 */
package com.ixlato.lib.specialties.ui.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SpecialtiesDetailParams(
    val id: String,
    val name: String?,
) : Parcelable
