/*
 * Holds the segmented-view parameters: an optional list of tabs, each with an optional title and
 * link, read from JSON and parcelable.
 */
package com.ixlato.lib.segmentedView.api

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class SegmentedResponse(
    @Json(name = "segments") val segments: List<SegmentedTabs>? = null,
) : Parcelable {
  @Parcelize
  data class SegmentedTabs(
      @Json(name = "title") val title: String? = null,
      @Json(name = "link") val link: String? = null,
  ) : Parcelable

  companion object {
    /**
     * Query parameter name whose Base64 value carries this JSON.
     */
    val PARAM_KEY = "meta"
    val EMPTY = SegmentedResponse()
  }
}
