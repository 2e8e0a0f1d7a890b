/*
 * Carries the settings a web view screen needs across Parcel boundaries. Each field is written in
 * a fixed order, and the Creator reads the fields back in that same order.
 */
package com.ixlato.lib.webview

import android.os.Parcel
import android.os.Parcelable

/**
 * A DhWebViewParams is used to persist the WebView metadata
 * @param url: URL to load
 * @param clearSessions: clear existing sessions
 * @param logoNavOn is logoNav on (default on)
 * @param title: title for top nav bar
 * @param subTitle: optional sub-title for top nav bar
 */
data class DhWebViewParams(val url: String,
                           val clearSessions: Boolean = false,
                           val logoNavOn: Boolean = true,
                           val title: String? = null,
                           val subTitle: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // Booleans are written as 1 or 0 and read back as "not zero", so true is written as 1 and
        // read back as true.
        parcel.writeInt(if (clearSessions) 1 else 0)
        parcel.writeInt(if (logoNavOn) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(subTitle)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DhWebViewParams> = Creator()
    }


    class Creator : Parcelable.Creator<DhWebViewParams> {
        override fun createFromParcel(parcel: Parcel): DhWebViewParams {
            // Reads url, clearSessions, logoNavOn, title and subTitle in exactly the order they
            // were written. url was written non-null, so the !! holds for data produced by
            // writeToParcel.
            return DhWebViewParams(parcel.readString()!!, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DhWebViewParams?> {
            return arrayOfNulls(size)
        }

    }

}
