/*
 * Holds one location search result that draws itself as a clickable Compose list row and can
 * travel through an Android Parcel. createComposable hands the item to LocationSearchItemView and
 * turns taps into actions for the caller. A tap on the row sends SearchItem, and actions raised
 * inside the view are wrapped in ListAction. The Parcel constructor and writeToParcel must stay in
 * step field by field. Nullable doubles and the nested style are each preceded by an int flag.
 * getLocationItemStyle pulls the per-field text styles out of the screen style, and
 * LocationSearchItemView lays a row out: an optional image column, a weighted text column with
 * name, address, phone and distance, and a trailing arrow, then an optional status text and status
 * button below. Every tap inside the row is turned into a CommonAction and passed to the single
 * onClickActionInItem callback, so the caller decides what each action does.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.toAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.locations.R
import com.ixlato.lib.locations.api.style.LocationMainStyle
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toStyle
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
            onClickActionInItem = { onClick(LocationSearchItemAction.ListAction(this, it)) }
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

/**
 * Fixed square size for the cropped location image, so every row's image column is the same width.
 */
private val LocationSearchImageSize = 90.dp

/**
 * Returns null when the receiver, its screen or the screen's locationItemStyle is null; otherwise
 * it copies the four text styles into the item's own style type. The null check ensures the
 * non-null assertions in the else branch find both screen and locationItemStyle set.
 */
internal fun LocationMainStyle?.getLocationItemStyle(): LocationSearchItem.LocationItemStyle? {
    return if (this == null || this.screen?.locationItemStyle == null) {
        null
    } else LocationSearchItem.LocationItemStyle(
        locationTitle = this.screen!!.locationItemStyle!!.locationTitle,
        address = this.screen!!.locationItemStyle!!.address,
        phone = this.screen!!.locationItemStyle!!.phone,
        distance = this.screen!!.locationItemStyle!!.distance,
    )
}

/**
 * Builds the action fired by tapping the address, tagging it with a fixed event name and the
 * location id as event id, with no extra event properties.
 */
internal fun getDetailAddressAction(
    locationId: String?,
    address: DhAddressFormatter
): CommonAction {
    return address.toAction(
        analyticName = "location_main_detail_action_tap",
        analyticId = locationId,
        analyticEventDataName = null
    )
}

@Composable
internal fun LocationSearchItemView(
    modifier: Modifier,
    item: LocationSearchItem,
    onClickActionInItem: (CommonAction) -> Unit
) {
    // Background is applied before padding, so the color also fills the padded area around the
    // content.
    Column(
        modifier = modifier
            .backgroundFromCommonColor(item.backgroundColor)
            .padding(defaultPaddingList()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The image column depends only on imageUrl being non-empty, not on showImage;
            // distance is drawn under the image whenever this column exists and showDistance is
            // true.
            if (!item.imageUrl.isNullOrEmpty()) {
                Column(
                    modifier = Modifier
                        .padding(end = CommonSize.large),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Written with its full package name because the plain Image name in this file
                    // is the foundation one used for the arrow; this one loads from a URL and
                    // shows a spinner while loading.
                    com.ixlato.lib.milton.common.theme.Image(
                        Modifier
                            .size(LocationSearchImageSize),
                        request = item.imageUrl,
                        contentScale = ContentScale.Crop,
                        loading = { CircularProgressIndicator() }
                    )

                    if (item.showDistance) {
                        // A null distanceDisplay shows as empty text.
                        Text(
                            text = item.distanceDisplay ?: "",
                            modifier = Modifier
                                .addSemanticsTestTag(item.distanceDisplay),
                            style = item.itemStyle?.distance.toStyle()
                        )
                    }
                }
            }
            // weight(1f) lets the text column take all width left over by the image column and the
            // arrow, which keeps the arrow at the far end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (!item.name.isNullOrEmpty()) {
                    Text(
                        text = item.name,
                        modifier = Modifier
                            .padding(bottom = CommonSize.micro)
                            .addSemanticsTestTag(item.name),
                        style = item.itemStyle?.locationTitle.toStyle()
                    )
                }
                // The address is tappable and sends the action from getDetailAddressAction with
                // this item's id.
                item.address?.let {
                    Text(
                        text = it.formattedAddress,
                        modifier = Modifier
                            .padding(bottom = CommonSize.small)
                            .clickableAction(
                                getDetailAddressAction(item.id, it)
                            ) { action -> onClickActionInItem(action) }
                            .addSemanticsTestTag(it.formattedAddress),
                        style = item.itemStyle?.address.toStyle()
                    )
                }
                // The phone is shown in its parenthesized format and tapping it sends the action
                // the phone formatter itself produces.
                item.phone?.let {
                    Text(
                        text = it.formattedParenthesis,
                        modifier = Modifier
                            .padding(bottom = CommonSize.small)
                            .clickableAction(
                                it.toAction()
                            ) { action -> onClickActionInItem(action) }
                            .addSemanticsTestTag(it.formattedParenthesis),
                        style = item.itemStyle?.phone.toStyle()
                    )
                }
                // Distance goes here when it is not shown under the image
                if (!item.showImage && item.showDistance) {
                    Text(
                        text = item.distanceDisplay ?: "",
                        modifier = Modifier
                            .addSemanticsTestTag(item.distanceDisplay),
                        style = item.itemStyle?.distance.toStyle()
                    )
                }
            }
            // The arrow is centered vertically against the whole row, whatever the height of the
            // text column.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                // No content description is given, so screen readers skip the arrow.
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.baseline_arrow_forward_ios_24),
                    contentDescription = null
                )
            }
        }
        // The status text gets its own full-width, centered row under the main row, and only when
        // statusText is set.
        item.statusText?.let {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonSize.default),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                it.toCompose()
            }
        }
        // The status button comes after the status text, in its own centered row with extra side
        // padding.
        item.statusButton?.let {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonSize.default),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The button callback's first argument is ignored; only the action is forwarded to
                // onClickActionInItem.
                it.toCompose(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CommonSize.xLarge)
                ) { _, action -> onClickActionInItem(action) }
            }
        }
    }
}
