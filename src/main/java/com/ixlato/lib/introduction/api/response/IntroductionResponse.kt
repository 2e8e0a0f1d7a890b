/*
 * Holds whether the introduction should be shown and the slides to show, read from JSON fields
 * "show" and "slides", and carries both across Android Parcels. writeToParcel and
 * Creator.createFromParcel must use the same field order: the show flag and its value, then the
 * slides flag, the count and each slide. ON_ERROR_FALLBACK gives a ready value that hides the
 * introduction and has no slides.
 */
package com.ixlato.lib.introduction.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.introduction.api.IntroSlide
import com.squareup.moshi.Json

class IntroductionResponse(
    @Json(
        name = "show"
    )
    val show: Boolean? = null,
    @Json(
        name = "slides"
    )
    val slides: List<IntroSlide>? = null,
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<IntroductionResponse> = Creator()

        val ON_ERROR_FALLBACK = IntroductionResponse(false, emptyList())
    }

    override fun describeContents(): Int = 0

    // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            if (show == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (show) 1 else 0)
            }
            if (slides == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count comes before the slides so the reader can size its list and read
                // exactly that many; two slides write 1, 2, slide, slide.
                writeInt(slides.size)
                for (slide in slides) {
                    writeParcelable(slide, flags)
                }
            }
        }
    }

    class Creator : Parcelable.Creator<IntroductionResponse> {
        override fun createFromParcel(parcel: Parcel): IntroductionResponse = parcel.run {
            // The boolean is read only when the presence int is nonzero, so a written 1, 0 gives
            // false and a lone 0 gives null.
            val show = if (readInt() == 0) null else readInt() != 0
            var slides: ArrayList<IntroSlide?>? = null
            if (readInt() != 0) {
                val size = readInt()
                // The list is typed with nullable entries because readParcelable returns a
                // nullable value, and the cast below does not check the entries.
                slides = ArrayList(size)
                for (index in 0 until size) {
                    slides.add(readParcelable<IntroSlide>(IntroductionResponse::class.java.classLoader))
                }
            }
            @Suppress("UNCHECKED_CAST")
            IntroductionResponse(
                show = show,
                slides = slides as List<IntroSlide>?,
            )
        }

        override fun newArray(size: Int): Array<IntroductionResponse?> = arrayOfNulls(size)
    }

}
