/*
 * Holds one styled alert section with its items and loading flag, and flattens it to an Android
 * Parcel and back. createFromParcel must read the fields in exactly the order writeToParcel writes
 * them: style, item count, items, then the flag.
 */
package com.ixlato.app.enterprise.ui.alerts.model

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.app.enterprise.ui.alerts.AlertSectionStyle
import kotlinx.parcelize.parcelableCreator

data class EpicAlertSection(val style: AlertSectionStyle, val alerts: List<EpicAlertItem>, val isLoading: Boolean): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        style.writeToParcel(parcel, flags)
        // The count goes before the items so the reader knows how many values to pull.
        parcel.writeInt(alerts.count())
        alerts.forEach {
            parcel.writeValue(it)
        }
        parcel.writeInt(if (isLoading) 1 else 0)
    }

    companion object CREATOR: Parcelable.Creator<EpicAlertSection> {
        override fun createFromParcel(parcel: Parcel): EpicAlertSection {
            val style = parcelableCreator<AlertSectionStyle>().createFromParcel(parcel)
            val alertsCount = parcel.readInt()
            val alerts = ArrayList<Any?>(alertsCount)
            for (i in 0 until alertsCount) {
                // Items are read back as untyped values, resolved with this class's loader.
                alerts.add(parcel.readValue(EpicAlertSection::class.java.classLoader))
            }
            val isLoading = parcel.readInt() != 0
            // The list holds Any?, so this cast does not check each element.
            @Suppress("UNCHECKED_CAST")
            return EpicAlertSection(style, alerts as List<EpicAlertItem>, isLoading)
        }

        override fun newArray(size: Int): Array<EpicAlertSection?> {
            return arrayOfNulls(size)
        }
    }

}
