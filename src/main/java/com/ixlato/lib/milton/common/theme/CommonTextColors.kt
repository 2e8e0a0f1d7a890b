/*
 * Maps each kind of background (surface, background, primary, secondary, tertiary and their
 * variants, error, warning, success and grey) to the text colours used on it, parsed from JSON and
 * passed as a Parcelable. The parcel holds twelve CommonTextColor records back to back, each
 * itself three CommonColor records, so there are thirty-six colours in total with no flags or
 * separators.
 */
package com.ixlato.lib.milton.common.theme

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class CommonTextColors(
    @Json(name = "on_surface") val onSurface: CommonTextColor,
    @Json(name = "on_background") val onBackground: CommonTextColor,
    @Json(name = "on_primary") val onPrimary: CommonTextColor,
    @Json(name = "on_primary_variant") val onPrimaryVariant: CommonTextColor,
    @Json(name = "on_secondary") val onSecondary: CommonTextColor,
    @Json(name = "on_secondary_variant") val onSecondaryVariant: CommonTextColor,
    @Json(name = "on_tertiary") val onTertiary: CommonTextColor,
    @Json(name = "on_tertiary_variant") val onTertiaryVariant: CommonTextColor,
    @Json(name = "on_error") val onError: CommonTextColor,
    @Json(name = "on_warning") val onWarning: CommonTextColor,
    @Json(name = "on_success") val onSuccess: CommonTextColor,
    @Json(name = "on_grey") val onGrey: CommonTextColor
) : Parcelable {

    /**
     * Field order here is the wire format; because every entry has the same type, swapping two
     * lines without matching the creator would silently exchange roles rather than fail.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        onSurface.writeToParcel(parcel, flags)
        onBackground.writeToParcel(parcel, flags)
        onPrimary.writeToParcel(parcel, flags)
        onPrimaryVariant.writeToParcel(parcel, flags)
        onSecondary.writeToParcel(parcel, flags)
        onSecondaryVariant.writeToParcel(parcel, flags)
        onTertiary.writeToParcel(parcel, flags)
        onTertiaryVariant.writeToParcel(parcel, flags)
        onError.writeToParcel(parcel, flags)
        onWarning.writeToParcel(parcel, flags)
        onSuccess.writeToParcel(parcel, flags)
        onGrey.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonTextColors> {
            // Positional constructor arguments rely on left-to-right evaluation, so the twelve
            // reads map to onSurface through onGrey in the order written above.
            override fun createFromParcel(parcel: Parcel) = CommonTextColors(
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel),
                CommonTextColor.CREATOR.createFromParcel(parcel)
            )
            // Used by the platform to size arrays of this type; entries start null.
            override fun newArray(size: Int): Array<CommonTextColors?> = arrayOfNulls(size)
        }
    }
}
