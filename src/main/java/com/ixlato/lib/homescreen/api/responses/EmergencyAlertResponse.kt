/*
 * Models the emergency-alert API response parsed by Moshi: whether to show the alert, its
 * background colour, dismiss icon, text items, action and a style string. The raw style string
 * stays private and is turned into the AlertStyle enum once at construction, with Card as the
 * fallback. The class writes itself to a Parcel, and CREATOR rebuilds it by reading values in the
 * exact order writeToParcel writes them. Int presence flags precede the nullable Boolean and list
 * fields.
 */
package com.ixlato.lib.homescreen.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json

/**
 * This is what the API will provide us for responding to an Emergency Alert call!
 */
data class EmergencyAlertResponse(
    @Json(name = "show_alert") val showAlert: Boolean? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = KEY_STYLE) private val _style: String? = null,
    @Json(name = "dismiss_icon") val dismissIcon: CommonImage? = null,
    @Json(name = "items") val items: List<CommonText>? = null,
    @Json(name = "alert_action") val alertAction: CommonAction? = null
) : Parcelable {
    companion object {
        const val KEY_STYLE = "style"

        const val STYLE_CARD = "card"
        const val STYLE_FLAT = "flat"
        /**
         * Used when _style is null or matches no apiKey: for example, "flat" gives Flat, while
         * "banner" or null gives Card.
         */
        private val DEFAULT_STYLE = AlertStyle.Card

        @JvmField
        val CREATOR: Parcelable.Creator<EmergencyAlertResponse?> = object : Parcelable.Creator<EmergencyAlertResponse?> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): EmergencyAlertResponse {
                // Argument order mirrors writeToParcel: a flag and then a 0/1 int for showAlert,
                // the colour, the raw style, the icon, then a flag, a count and that many
                // CommonText parcelables, and finally the action.
                return EmergencyAlertResponse(
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0 ,
                    parcel.readParcelable<CommonColor>(EmergencyAlertResponse::class.java.classLoader),
                    parcel.readString(),
                    parcel.readParcelable(EmergencyAlertResponse::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                        ArrayList<CommonText?>(count).apply {
                            // Exactly count entries are read, so a list written with size 2 reads
                            // two parcelables before alertAction is read.
                            repeat(count) {
                                this.add(parcel.readParcelable<CommonText>(EmergencyAlertResponse::class.java.classLoader))
                            }
                        } as List<CommonText>
                    },
                    parcel.readParcelable<CommonAction>(EmergencyAlertResponse::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<EmergencyAlertResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Each entry carries the exact API string, and the style lookup compares against it directly.
     */
    enum class AlertStyle(val apiKey: String) {
        Card(STYLE_CARD),
        Flat(STYLE_FLAT)
    }

    // convenience method for filtering out nulls from the api
    val style: AlertStyle = _style?.let { key ->
        AlertStyle.values().firstOrNull { it.apiKey == key }
    } ?: DEFAULT_STYLE

    override fun describeContents() = 0

    /**
     * For showAlert, null is written as 0; otherwise a 1 is written, then 1 or 0 for the value.
     * For items, null is written as 0; otherwise a 1, then the size, then each element, so two
     * items produce 1, 2, item, item.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also { parcel ->
            if (showAlert == null) parcel.writeInt(0) else parcel.writeInt(1).also { parcel.writeInt(if (showAlert) 1 else 0) }
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeString(_style)
            parcel.writeParcelable(dismissIcon, flags)
            if (items == null) parcel.writeInt(0) else parcel.writeInt(1).also { parcel.writeInt(items.size) }.also { items.forEach { parcel.writeParcelable(it, flags) } }
            parcel.writeParcelable(alertAction, flags)
        }
    }
}
