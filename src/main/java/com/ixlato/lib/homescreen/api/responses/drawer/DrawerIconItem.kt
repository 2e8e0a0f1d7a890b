/*
 * Holds one drawer icon entry read from JSON and makes it Parcelable so it can travel in Android
 * bundles. writeToParcel and the private Parcel constructor must use the same field order: name,
 * then icon, then action.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonImage
import com.squareup.moshi.Json

class DrawerIconItem(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "icon")
    val icon: CommonImage? = null,
    @Json(name = "action")
    val action: CommonAction? = null
): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them, so reordering either side would
     * mix up the two Parcelable fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(DrawerIconItem::class.java.classLoader),
        parcel.readParcelable(DrawerIconItem::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(icon, flags)
        parcel.writeParcelable(action, flags)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DrawerIconItem> = object : Parcelable.Creator<DrawerIconItem> {
            override fun createFromParcel(parcel: Parcel): DrawerIconItem {
                return DrawerIconItem(parcel)
            }

            override fun newArray(size: Int): Array<DrawerIconItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
