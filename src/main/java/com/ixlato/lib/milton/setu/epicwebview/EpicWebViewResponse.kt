/*
 * Pairs a URL with an optional byte array of URL parameters.
 */
package com.ixlato.lib.milton.setu.epicwebview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EpicWebViewResponse(
    val url: String,
    val urlParams: ByteArray?
) : Parcelable
