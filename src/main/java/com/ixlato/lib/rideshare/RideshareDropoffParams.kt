/*
 * Carries a drop-off destination and which rideshare buttons to show, made Parcelable by hand.
 * writeToParcel and CREATOR must keep the same field order. Each nullable double is preceded by an
 * int flag, and the booleans are written as ints.
 */
package com.ixlato.lib.rideshare

import android.os.Parcel
import android.os.Parcelable

data class RideshareDropoffParams(
  val analyticName: String?,
  val locationName: String? = null,
  val address: String? = null,
  val latitude: Double? = null,
  val longitude: Double? = null,
  val showLyftButton: Boolean = false,
  val showUberButton: Boolean = false,
  val locationId: String?
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    writeString(analyticName)
    writeString(locationName)
    writeString(address)
    // A 1 flag precedes a present latitude, while a lone 0 marks null, so the reader knows whether
    // a double follows.
    if (latitude != null) {
      writeInt(1)
      writeDouble(latitude)
    } else {
      writeInt(0)
    }

    if (longitude != null) {
      writeInt(1)
      writeDouble(longitude)
    } else {
      writeInt(0)
    }
    writeInt(if (showLyftButton) 1 else 0)
    writeInt(if (showUberButton) 1 else 0)
    writeString(locationId)
    Unit
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RideshareDropoffParams> {
      override fun createFromParcel(parcel: Parcel): RideshareDropoffParams = with(parcel) {
        // Arguments are read in write order. For example, a null latitude reads flag 0 and
        // consumes no double, so the next int read is the longitude's flag.
        return RideshareDropoffParams(
          readString(),
          readString(),
          readString(),
          if (readInt() != 0) readDouble() else null,
          if (readInt() != 0) readDouble() else null,
          readInt() != 0,
          readInt() != 0,
          readString()
        )
      }

      override fun newArray(size: Int): Array<RideshareDropoffParams?> = arrayOfNulls(size)
    }
  }
}
