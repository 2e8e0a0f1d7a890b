/*
 * Describes how a rating is drawn: an optional maximum, filled and unfilled colors, and display
 * text, all mapped from JSON and parcelable. The maximum is kept as raw text and becomes an Int
 * only through the lazy max property. Parcelling writes that text, then the flagged nested values,
 * and CREATOR reads them back in the same order.
 */
package com.ixlato.lib.milton.common.rating

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode

class CommonRatingStyle(
    @Json(name = "max")
    private val _max: String? = null,
    @Json(name = "color_filled")
    val colorFilled: CommonColor? = null,
    @Json(name = "color_unfilled")
    val colorUnfilled: CommonColor? = null,
    @Json(name = "display")
    val display: CommonText? = null
): Parcelable {
    // The maximum arrives as a string and is parsed on first access.
    val max by lazy(
        mode = LazyThreadSafetyMode.NONE,
        initializer = {
            if (_max != null) {
                // toInt throws NumberFormatException for text such as "abc"; mode NONE adds no
                // locking, so the first read should come from one thread.
                _max.toInt()
            } else {
                // A missing max stays null instead of taking a default number.
                null
            }
        }
    )

    @PublishedApi
    internal companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonRatingStyle> {
            override fun createFromParcel(parcel: Parcel): CommonRatingStyle {
                // Reads in exactly the order writeToParcel writes: the raw max string, then a 0/1
                // flag before each color and the display text.
                return CommonRatingStyle(
                    _max = parcel.readString(),
                    colorFilled = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcelableCreator<CommonColor>().createFromParcel(parcel)
                    },
                    colorUnfilled = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcelableCreator<CommonColor>().createFromParcel(parcel)
                    },
                    display = if (parcel.readInt() == 0) {
                        null
                    } else {
                        CommonText.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<CommonRatingStyle?> {
                return Array(
                    size = size,
                    init = { null }
                )
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The unparsed string is parcelled, so max is parsed again after unparcelling instead of
        // being carried over.
        parcel.writeString(_max)
        if (colorFilled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            colorFilled.writeToParcel(parcel, flags)
        }
        if (colorUnfilled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            colorUnfilled.writeToParcel(parcel, flags)
        }
        if (display == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            display.writeToParcel(parcel, flags)
        }
    }
}
