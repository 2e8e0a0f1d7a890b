/*
 * Analytics event for a tapped push notification, made Parcelable so it can travel with the
 * notification. firebaseData packs the id, type string and subject into a Bundle. duetData
 * flattens that same Bundle to a string, so both outputs carry the same fields. The parcel order
 * (id, enum name, subject) must match CREATOR.
 */
package com.ixlato.app.enterprise.notifications

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.milton.getStringifiedMap
import com.ixlato.lib.notifications.analytics.DhNotificationOpenedAnalytic

data class PushNotificationAnalytic(
    private val id: String,
    private val type: PushNotificationType,
    private val subject: String,
) : DhNotificationOpenedAnalytic(deepLink = null), Parcelable {
    override val firebaseData: Bundle
        get() = Bundle().apply {
            putString(AppLinkPushData.ID, id)
            putString("type", type.type)
            putString(AppLinkPushData.SUBJECT, subject)
        }
    /**
     * Every push type reports this same event name. Only the type entry in the data tells them
     * apart.
     */
    override val duetName: String
        get() = "push_message_tap"
    override val duetData: String?
        get() = firebaseData.getStringifiedMap()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // This writes the enum constant's name rather than its type string, because CREATOR
        // restores it with valueOf, which only accepts the constant name.
        dest.writeString(type.name)
        dest.writeString(subject)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushNotificationAnalytic> = object : Parcelable.Creator<PushNotificationAnalytic> {
            override fun createFromParcel(parcel: Parcel) =
                PushNotificationAnalytic(
                    id = parcel.readString()!!,
                    type = PushNotificationType.valueOf(parcel.readString()!!),
                    subject = parcel.readString()!!,
                )

            override fun newArray(size: Int) = arrayOfNulls<PushNotificationAnalytic?>(size)
        }
    }
}
