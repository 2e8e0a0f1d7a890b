/*
 * Holds a JSON-mapped rating value and optional style, parcels them for Android, and renders
 * itself as a lazy-list item by delegating to the toCompose extension. Writing and reading use the
 * same field order, with an int presence flag before each nullable value, so writeToParcel and
 * CREATOR must change together.
 */
package com.ixlato.lib.milton.common.rating

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.squareup.moshi.Json

class CommonRating(
    @Json(name = "rating")
    val rating: Double? = null,
    @Json(name = "style")
    val style: CommonRatingStyle? = null
): Parcelable, CommonLazyItem {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable field gets a 0/1 flag first: a rating of 4.5 is written as 1 then 4.5, and
        // a missing style as a single 0.
        if (rating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(rating)
        }
        if (style == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            style.writeToParcel(parcel, flags)
        }
    }

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // Uses the toCompose defaults, so the breakdown layout is off and stars use
        // CommonSize.large.
        this.toCompose(
            modifier = modifier
        )
    }

    @PublishedApi
    internal companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonRating> {
            override fun createFromParcel(parcel: Parcel): CommonRating {
                return CommonRating(
                    rating = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readDouble()
                    },
                    style = if (parcel.readInt() == 0) {
                        null
                    } else {
                        // The style reads its own fields from the current parcel position,
                        // mirroring style.writeToParcel.
                        CommonRatingStyle.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<CommonRating?> {
                return Array(
                    size = size,
                    init = { null }
                )
            }
        }
    }
}
