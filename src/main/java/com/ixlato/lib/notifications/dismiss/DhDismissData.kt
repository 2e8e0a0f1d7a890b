/*
 * Parcelable payload for the dismiss service. It says which stored notification data to drop:
 * every entry under key when batched is true, or only value otherwise.
 */
package com.ixlato.lib.notifications.dismiss

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DhDismissData(
    val key: String, // DhNotificationsSingleton key
    val value: Parcelable, // DhNotificationsSingleton single value, removed when batched is false
    val batched: Boolean
) : Parcelable
