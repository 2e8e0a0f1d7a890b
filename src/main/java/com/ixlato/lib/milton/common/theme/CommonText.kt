/*
 * Describes a piece of styled, possibly actionable text parsed from JSON, with a lazily built
 * HTML-to-AnnotatedString converter for its value. Parcelling writes value, then an optional style
 * behind a presence flag, then the action as a nested Parcelable, then debug, and the creator
 * reads them back in exactly that order.
 */
package com.ixlato.lib.milton.common.theme

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.HtmlToAnnotatedString
import com.squareup.moshi.Json

data class CommonText(
    @Json(name = "value") val value: String? = null,
    @Json(name = "style") val style: CommonTextStyle? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Transient val debug: Boolean = false
) : Parcelable {

    /**
     * Built once on first access and null when value is null; NONE skips locking, so it assumes
     * single-thread access.
     */
    val annotatedStringConverter by lazy(LazyThreadSafetyMode.NONE) {
        value?.run {
            HtmlToAnnotatedString(this)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        style?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        // The action must be Parcelable or null, otherwise this cast throws.
        parcel.writeParcelable(action as Parcelable?, flags)
        parcel.writeInt(if (debug) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonText> {
            override fun createFromParcel(parcel: Parcel) = CommonText(
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) null else parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
                },
                parcel.readParcelable<Parcelable>(CommonText::class.java.classLoader) as CommonAction?,
                parcel.readInt() != 0
            )
            override fun newArray(size: Int): Array<CommonText?> = arrayOfNulls(size)
        }
    }
}
