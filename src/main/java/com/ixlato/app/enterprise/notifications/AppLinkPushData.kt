/*
 * Holds the four string fields of an app-link push message and lets them travel inside Android
 * Parcels, such as Intent extras. writeToParcel and CREATOR must use the same field order
 * (appLink, subject, message, id), or the fields come back swapped.
 */
package com.ixlato.app.enterprise.notifications

import android.os.Parcel
import android.os.Parcelable

data class AppLinkPushData(
    val appLink: String,
    val subject: String,
    val message: String,
    val id: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appLink)
        dest.writeString(subject)
        dest.writeString(message)
        dest.writeString(id)
    }

    companion object {
        /**
         * These keys look up the fields in a push payload's data map and also name the id and
         * subject entries in analytics bundles.
         */
        const val APP_LINK = "app_link"
        const val SUBJECT = "subject"
        const val MESSAGE = "message"
        const val ID = "id"

        @JvmField
        val CREATOR: Parcelable.Creator<AppLinkPushData> = object : Parcelable.Creator<AppLinkPushData> {
            // Each read uses !!, so a parcel holding a null string where writeToParcel would have
            // written one throws NullPointerException.
            override fun createFromParcel(parcel: Parcel) =
                AppLinkPushData(
                    appLink = parcel.readString()!!,
                    subject = parcel.readString()!!,
                    message = parcel.readString()!!,
                    id = parcel.readString()!!,
                )

            override fun newArray(size: Int) = arrayOfNulls<AppLinkPushData?>(size)
        }
    }
}
