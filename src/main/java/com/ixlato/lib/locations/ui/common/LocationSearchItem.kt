/*
 * Holds one location search result that draws itself as a clickable Compose list row and can
 * travel through an Android Parcel. createComposable hands the item to LocationSearchItemView and
 * turns taps into actions for the caller. A tap on the row sends SearchItem, and actions raised
 * inside the view are wrapped in ListAction. The Parcel constructor and writeToParcel must stay in
 * step field by field. Nullable doubles and the nested style are each preceded by an int flag.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.compose.CommonLazyItem

data class LocationSearchItem(
    val name: String?,
    val id: String,
    val imageUrl: String?,
    val address: DhAddressFormatter?,
    val phone: DhPhoneFormatter?,
    val latitude: Double?,
    val longitude: Double?,
    val itemStyle: LocationItemStyle?,
    val distanceDisplay: String?,
    val statusText: CommonText?,
    val statusButton: CommonButton?,
    val backgroundColor: CommonColor?
) : CommonLazyItem, Parcelable {
    /**
     * Worked out once at construction from the constructor values, so a null or empty string hides
     * the image or distance. Being body properties, they are left out of equals, hashCode and the
     * parcel, and are recomputed after unparcelling.
     */
    val showImage: Boolean = !imageUrl.isNullOrEmpty()
    val showDistance: Boolean = !distanceDisplay.isNullOrEmpty()

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LocationSearchItemView(
            modifier = modifier
                .clickable {
                    // A tap anywhere on the modifier's area reports this whole item.
                    onClick(LocationSearchItemAction.SearchItem(this))
                },
            item = this,
            onClick = { onClick(LocationSearchItemAction.ListAction(this, it)) }
        )
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. The `!!` on id throws a
     * NullPointerException if the parcel holds a null string there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readParcelable(LocationSearchItem::class.java.classLoader),
        parcel.readParcelable(LocationSearchItem::class.java.classLoader),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() != 0) LocationItemStyle.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readParcelable(LocationSearchItem::class.java.classLoader),
        parcel.readParcelable(LocationSearchItem::class.java.classLoader),
        parcel.readParcelable(LocationSearchItem::class.java.classLoader),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(address, flags)
        parcel.writeParcelable(phone, flags)
        // Writes flag 1 then the value, or flag 0 alone for null. Latitude 12.5 becomes 1, 12.5,
        // and the reader checks the flag before calling readDouble.
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }

        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        // The style is written inline through its own writeToParcel instead of writeParcelable, so
        // no class name is stored. The reader therefore calls LocationItemStyle.createFromParcel
        // directly after checking the flag.
        if (itemStyle == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            itemStyle.writeToParcel(parcel, flags)
        }

        parcel.writeString(distanceDisplay)
        parcel.writeParcelable(statusText, flags)
        parcel.writeParcelable(statusButton, flags)
        parcel.writeParcelable(backgroundColor, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Optional text styles for the title, address, phone and distance parts of a row. Each
     * defaults to null.
     */
    data class LocationItemStyle(
        val locationTitle: CommonTextStyle? = null,
        val address: CommonTextStyle? = null,
        val phone: CommonTextStyle? = null,
        val distance: CommonTextStyle? = null
    ) : Parcelable {
        /**
         * Must read the four styles in the same order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(LocationItemStyle::class.java.classLoader),
            parcel.readParcelable(LocationItemStyle::class.java.classLoader),
            parcel.readParcelable(LocationItemStyle::class.java.classLoader),
            parcel.readParcelable(LocationItemStyle::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(locationTitle, flags)
            parcel.writeParcelable(address, flags)
            parcel.writeParcelable(phone, flags)
            parcel.writeParcelable(distance, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds a Parcelable's creator through a static field named CREATOR, which this
         * companion name provides.
         */
        companion object CREATOR : Parcelable.Creator<LocationItemStyle> {
            override fun createFromParcel(parcel: Parcel): LocationItemStyle {
                return LocationItemStyle(parcel)
            }

            override fun newArray(size: Int): Array<LocationItemStyle?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Used when a LocationSearchItem is read back through readParcelable or a typed array.
     */
    companion object CREATOR : Parcelable.Creator<LocationSearchItem> {
        override fun createFromParcel(parcel: Parcel): LocationSearchItem {
            return LocationSearchItem(parcel)
        }

        override fun newArray(size: Int): Array<LocationSearchItem?> {
            return arrayOfNulls(size)
        }
    }
}
