/*
 * Models a badge as an optional type and style that can be passed between Android components as a
 * Parcelable. addMoshiAdapters must be applied to the Moshi builder before parsing, because the
 * type field carries the CommonBadgeType qualifier and Moshi needs these matching qualified
 * adapters to convert it.
 */
package com.ixlato.lib.milton.common.badge

import android.os.Parcelable
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import kotlinx.parcelize.Parcelize
import timber.log.Timber

@Parcelize data class CommonBadge(
  @CommonBadgeType @Json(name = "type") val type: BadgeType? = null,
  @Json(name = "style") val badgeStyle: CommonBadgeStyle? = null
) : Parcelable {
  enum class BadgeType(val key: String) {
    Unknown(""),
    Inbox("inbox")
  }

  companion object {
    fun addMoshiAdapters(moshiBuilder: Moshi.Builder): Moshi.Builder =
        moshiBuilder.add(object {

          // Writes the key rather than the enum name, so Inbox is written as "inbox".
          @ToJson fun toJson(@CommonBadgeType badge: BadgeType) = badge.key

          @CommonBadgeType @FromJson
          fun fromJson(badgeType: String): CommonBadge.BadgeType {

            // Finds the first enum whose key matches. For example, "inbox" gives Inbox, while
            // "outbox" logs a message and gives Unknown. An empty string matches Unknown's key
            // directly, without logging.
            return BadgeType.values().firstOrNull {
              it.key == badgeType
            } ?: run { // Unrecognised keys fall back to Unknown
              Timber.d("Error getting badge type $badgeType")
              CommonBadge.BadgeType.Unknown
            }

          }
        })
  }
}
