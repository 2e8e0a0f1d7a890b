package com.ixlato.lib.milton.common.empty

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Common Empty State object, holding an optional icon, message and clear text.
 */
@Parcelize
data class CommonEmptyState(
  @Json(name = "icon")
  val icon: CommonImage? = null,
  @Json(name = "message")
  val message: CommonText? = null,
  @Json(name = "clear_text")
  val clearText: CommonText? = null
) : Parcelable
