/*
 * Groups the high, medium and disabled emphasis colours for text on one surface, parcelled as
 * three CommonColor records in that fixed order.
 */
package com.ixlato.lib.milton.common.theme

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class CommonTextColor(
    @Json(name = "high") val high: CommonColor,
    @Json(name = "medium") val medium: CommonColor,
    @Json(name = "disabled") val disabled: CommonColor
) : Parcelable {

    /**
     * No null flags are written because all three colours are required; CommonColor's creator must
     * consume exactly what its writeToParcel emits.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        high.writeToParcel(parcel, flags)
        medium.writeToParcel(parcel, flags)
        disabled.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonTextColor> {
            // Reads in write order: high, medium, disabled.
            override fun createFromParcel(parcel: Parcel) = CommonTextColor(
                parcelableCreator<CommonColor>().createFromParcel(parcel),
                parcelableCreator<CommonColor>().createFromParcel(parcel),
                parcelableCreator<CommonColor>().createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<CommonTextColor?> = arrayOfNulls(size)
        }
    }
}
