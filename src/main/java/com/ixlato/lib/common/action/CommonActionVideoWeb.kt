/*
 * Describes a video action holding HTML and/or a link plus an analytics postfix, which Moshi reads
 * from JSON and Android passes between components as a Parcelable. writeToParcel and CREATOR use
 * the same field order, with type first.
 */
package com.ixlato.lib.common.action

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CommonActionVideoWeb(
  @Json(name = "type") private val type: String = TYPE,
  @Json(name = "html") val html: String? = null,
  @Json(name = "link") val link: String? = null,
  @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction, Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(html)
    dest.writeString(link)
    dest.writeString(analyticPostfix)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    const val TYPE = "video_web"

    @JvmField
    val CREATOR: Parcelable.Creator<CommonActionVideoWeb> = object : Parcelable.Creator<CommonActionVideoWeb> {

      override fun createFromParcel(parcel: Parcel): CommonActionVideoWeb {
        // type is non-null when written, so its read is asserted non-null, while the other three
        // strings may be null.
        return CommonActionVideoWeb(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
      }

      override fun newArray(size: Int): Array<CommonActionVideoWeb?> {
        return Array(size) { null }
      }
    }
  }
}
