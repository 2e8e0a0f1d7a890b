/*
 * Holds two optional text styles from JSON and parcels them. The "prompt_text_style" key is kept
 * as titleStyle, and "account_name_text_style" is kept as personStyle. Both are written and read
 * as nested Parcelables in the same order, titleStyle first.
 */
package com.ixlato.lib.picker.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

data class PickerLayoutResponseInterstitial(
    @Json(name = "prompt_text_style")
    val titleStyle: CommonTextStyle?=null,
    @Json(name = "account_name_text_style")
    val personStyle: CommonTextStyle?=null
): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PickerLayoutResponseInterstitial> {
            override fun createFromParcel(parcel: Parcel) =
                with(parcel) {
                    PickerLayoutResponseInterstitial(
                        readParcelable(PickerLayoutResponseInterstitial::class.java.classLoader),
                        readParcelable(PickerLayoutResponseInterstitial::class.java.classLoader)
                    )
                }

            override fun newArray(size: Int): Array<PickerLayoutResponseInterstitial?> =
                arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            // Both fields share one type, so swapping these writes without also swapping the reads
            // in createFromParcel would silently exchange the two styles.
            writeParcelable(titleStyle, flags)
            writeParcelable(personStyle, flags)
        }
}
