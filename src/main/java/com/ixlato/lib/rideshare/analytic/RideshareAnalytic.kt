/*
 * Builds a parcelable analytics event for a rideshare destination choice, reported through
 * DhTracker both as a Firebase bundle and as a stringified duet payload. The secondary constructor
 * flattens drop-off params into nullable strings. firebaseData writes only the non-null fields,
 * and duetData is derived from that same bundle, so both channels carry the same keys.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.ixlato.lib.rideshare.analytic

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.rideshare.RideshareDropoffParams
import com.ixlato.lib.rideshare.ui.RideSelectType

sealed class RideshareAnalytic(private val analyticName: String) : DhTracker.Event(), Parcelable {
  data class CombineRideShareSelection(
    val rideSelectType: RideSelectType, val analyticName: String, val address: String?, val latitude: String?, val longitude: String?, val id: String?, val name: String?
  ) : RideshareAnalytic(analyticName) {
    /**
     * A null analyticName becomes an empty string and coordinates become strings, so the primary
     * constructor's non-null analyticName holds.
     */
    constructor(rideSelectType: RideSelectType, rideParams: RideshareDropoffParams) : this(
      rideSelectType, rideParams.analyticName.orEmpty(), rideParams.address, rideParams.latitude?.toString(), rideParams.longitude?.toString(), rideParams.locationId, rideParams.locationName
    )

    override val firebaseData: Bundle?
      get() = Bundle().apply {
        putString("type", "address")
        putString("launch_type", rideSelectType.rawValue)
        // Null fields are left out, so the bundle has no key for them at all.
        id?.let { putString("id", it) }
        address?.let { putString("address", it) }
        name?.let { putString("name", it) }
        latitude?.let { putString("latitude", it) }
        longitude?.let { putString("longitude", it) }
      }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      // Writes the enum name, such as UBER, not rawValue, because the read side calls valueOf and
      // "uber" would throw there.
      parcel.writeString(rideSelectType.name)
      parcel.writeString(analyticName)
      parcel.writeString(address)
      parcel.writeString(latitude)
      parcel.writeString(longitude)
      parcel.writeString(id)
      parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CombineRideShareSelection> {
      /**
       * Reads values in the order they were written, and the first two must be non-null.
       */
      override fun createFromParcel(parcel: Parcel) =
        CombineRideShareSelection(
          RideSelectType.valueOf(parcel.readString()!!),
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
        )

      override fun newArray(size: Int) = arrayOfNulls<CombineRideShareSelection>(size)
    }
  }

  override val duetName = analyticName
  override val duetData: String?
    get() = firebaseData.getStringifiedMap()
}
