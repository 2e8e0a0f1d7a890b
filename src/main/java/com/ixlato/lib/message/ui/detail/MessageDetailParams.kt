/*
 * Carries the message id and optional subject needed to open a message detail screen, packed into
 * a Parcel so the pair can pass between Android components.
 */
package com.ixlato.lib.message.ui.detail

import android.os.Parcel
import android.os.Parcelable

data class MessageDetailParams(
    val messageId: String,
    val messageSubject: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageDetailParams> = object : Parcelable.Creator<MessageDetailParams> {
            // Reads the fields in the same order writeToParcel writes them; the non-null assertion
            // throws if the first string read back is null.
            override fun createFromParcel(parcel: Parcel): MessageDetailParams =
                MessageDetailParams(
                    parcel.readString()!!,
                    parcel.readString()
                )

            override fun newArray(size: Int): Array<MessageDetailParams?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageId)
        parcel.writeString(messageSubject)
    }
}
