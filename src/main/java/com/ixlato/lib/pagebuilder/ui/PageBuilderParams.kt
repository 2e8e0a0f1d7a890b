/*
 * Carries the params needed to launch a notation across Android process and component boundaries
 * as a Parcelable, writing id, title and anchorLinkId in that fixed order and reading them back in
 * the same order through Creator.
 */
package com.ixlato.lib.pagebuilder.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * Class that holds the [PageBuilderFragment] param data to launch a notation. At minimum, you must
 * include the notation id. Optionally, you can also include the notation title when available.
 *
 * @property id Required. Unique identifier for your notation.
 * @property title Optional. Title of your notation.
 * @property anchorLinkId Optional. Id of a notation segment to scroll to.
 *
 */
data class PageBuilderParams(val id: String, val title: String? = null, val anchorLinkId: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads the fields in this same order, so reordering either side would
        // shift values between fields.
        out.writeString(id)
        out.writeString(title)
        out.writeString(anchorLinkId)
    }

    class Creator : Parcelable.Creator<PageBuilderParams> {
        override fun createFromParcel(`in`: Parcel): PageBuilderParams {
            // A null first string throws here, because id is non-null.
            return PageBuilderParams(`in`.readString()!!, `in`.readString(), `in`.readString())
        }

        override fun newArray(size: Int): Array<PageBuilderParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        internal val DEBUG = PageBuilderParams("-1", "Debug Params")

        @JvmField
        val CREATOR: Parcelable.Creator<PageBuilderParams> = Creator()
    }
}
