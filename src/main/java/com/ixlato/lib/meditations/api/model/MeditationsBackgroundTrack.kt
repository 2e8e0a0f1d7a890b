/*
 * One background audio track as decoded by Moshi. Both fields may be null, and the class is
 * Parcelable.
 */
package com.ixlato.lib.meditations.api.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class MeditationsBackgroundTrack(
    @Json(name = "audio")
    val audio: String? = null,
    @Json(name = "name")
    val name: String? = null
) : Parcelable
