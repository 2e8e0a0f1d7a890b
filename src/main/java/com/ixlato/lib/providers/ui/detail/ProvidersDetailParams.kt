/*
 * Carries a provider id and optional display name between Android components by writing both
 * strings to a Parcel and reading them back in the same order.
 */
package com.ixlato.lib.providers.ui.detail

import android.os.Parcel
import android.os.Parcelable

data class ProvidersDetailParams(val id: String, val name: String? = null): Parcelable {
  override fun describeContents(): Int = 0
  override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
    writeString(this@ProvidersDetailParams.id)
    writeString(this@ProvidersDetailParams.name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ProvidersDetailParams> = object : Parcelable.Creator<ProvidersDetailParams> {
      // Reads fields in the order writeToParcel wrote them; id is required, so a parcel with a
      // null id throws here.
      override fun createFromParcel(parcel: Parcel) = parcel.run {
        ProvidersDetailParams(
          id = readString()!!,
          name = readString()
        )
      }
      override fun newArray(size: Int) = arrayOfNulls<ProvidersDetailParams>(size)
    }
  }
}
