/*
 * Shared helpers for library screens. They load images with a colour fallback, convert ISO local
 * timestamps to epoch millis, and open web links in a custom tab. Before a link is launched, it
 * always gets the tracking query parameters added.
 */
@file:JvmName("LibraryCommonUtilsKt")

package com.ixlato.lib.library.coffey

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.ixlato.lib.library.R
import com.ixlato.lib.webview.DhCustomTabHelper
import com.squareup.picasso.Picasso
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import timber.log.Timber

fun ImageView.loadUrl(
  imageUrl: String?,
  @DrawableRes errorResId: Int = R.color.health_library_coffey_common_loading_image,
  @DrawableRes placeholderResId: Int = R.color.health_library_coffey_common_loading_image
) {
  // Null, empty or whitespace-only URLs skip Picasso and show the error resource straight away.
  if (imageUrl.isNullOrEmpty() || imageUrl.isNullOrBlank()) {
    this.setImageResource(errorResId)
  } else {
    Picasso.get()
      .load(imageUrl)
      .error(errorResId)
      .placeholder(placeholderResId)
      .into(this)
  }
}

/**
 * Requires format: ISO_LOCAL_DATE_TIME
 */
fun String?.convertIsoLocalTimestampToEpochMillis(zone: ZoneId = ZoneId.systemDefault()): Long? {
  // Null or empty input returns null without logging, and a parse failure also returns null after
  // logging, so callers see both cases the same way.
  if (this.isNullOrEmpty()) return null
  return try {
    // The local time is placed in the given zone, which defaults to the device zone, so the same
    // string gives different millis on devices in different zones.
    LocalDateTime.parse(this).atZone(zone).toInstant().toEpochMilli()
  } catch (e: Exception) {
    Timber.e(e, "Error parsing out date time: $this with format ISO_LOCAL_DATE_TIME")
    null
  }
}

fun Context.launchCustomTabOrFallback(url: String) {
  val tractionLink = url.addAnalyticsTrackingParams()
  Timber.d("Launching url: $tractionLink")
  DhCustomTabHelper.launchCustomTabOrFallback(
    this,
    tractionLink,
    com.ixlato.lib.milton.common.R.color.dh_color_primary,
    com.ixlato.lib.milton.common.R.color.dh_color_primary_accent
  )
}

private const val UTM_SOURCE = "utm_source"
private const val UTM_MEDIUM = "utm_medium"
private const val UTM_CAMPAIGN = "utm_campaign"

/**
 * appendQueryParameter adds to the existing query and never replaces anything. A link that already
 * has ?b=1 keeps it and gains the three parameters after it, and one that already has utm_source
 * ends up with two.
 */
fun String.addAnalyticsTrackingParams(): String {
  val parsed = Uri.parse(this)
  return parsed.buildUpon()
    .appendQueryParameter(
      UTM_SOURCE,
      "MarketingCommunications"
    )
    .appendQueryParameter(
      UTM_MEDIUM,
      "myCareCenterApp"
    )
    .appendQueryParameter(
      UTM_CAMPAIGN,
      "AppTraffic"
    )
    .build()
    .toString()
}
