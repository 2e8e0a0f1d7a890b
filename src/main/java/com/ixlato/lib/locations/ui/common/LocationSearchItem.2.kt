/*
 * Builds one row of a location search list: the LocationSearchItem data holds what to show,
 * getLocationItemStyle pulls the per-field text styles out of the screen style, and
 * LocationSearchItemView lays them out. The view draws an optional image column, a weighted text
 * column with name, address, phone and distance, and a trailing arrow, then an optional status
 * text and status button below. Every tap, whether on the address, phone or status button, is
 * turned into a CommonAction and passed to the single onClickActionInItem callback, so the caller
 * decides what each action does.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.foundation.Image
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

/**
 * Every field except id may be null or off, and the view skips each null part instead of drawing
 * an empty placeholder. showImage and showDistance default to false, so distance appears only when
 * a caller turns it on.
 */
internal data class LocationSearchItem(

    val id: String,
    val name: String?,
    val address: DhAddressFormatter?,
    val phone: DhPhoneFormatter?,
    val showImage: Boolean = false,
    val imageUrl: String?,
    val showDistance: Boolean = false,
    val distanceDisplay: String?,
    val distanceSortable: Double?,
    val distance: Double?,
    val statusText: CommonText?,
    val statusButton: CommonButton?,
    val backgroundColor: CommonColor?,
    val itemStyle: LocationItemStyle?

) {
    /**
     * Each style may be null, and toStyle is called on the nullable value, so a missing style
     * falls back to whatever toStyle gives for null.
     */
    data class LocationItemStyle(
        val locationTitle: CommonTextStyle?,
        val address: CommonTextStyle?,
        val phone: CommonTextStyle?,
        val distance: CommonTextStyle?,
    )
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
        eventName = "location_main_detail_action_tap",
        eventId = locationId,
        eventProperties = null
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
                        imageUrl = item.imageUrl,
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
                        text = it.getFormattedAddress(),
                        modifier = Modifier
                            .padding(bottom = CommonSize.small)
                            .clickableAction(
                                getDetailAddressAction(item.id, it)
                            ) { action -> onClickActionInItem(action) }
                            .addSemanticsTestTag(it.getFormattedAddress()),
                        style = item.itemStyle?.address.toStyle()
                    )
                }
                // The phone is shown in its parenthesized format and tapping it sends the action
                // the phone formatter itself produces.
                item.phone?.let {
                    Text(
                        text = it.getFormattedParenthesis(),
                        modifier = Modifier
                            .padding(bottom = CommonSize.small)
                            .clickableAction(
                                it.toAction()
                            ) { action -> onClickActionInItem(action) }
                            .addSemanticsTestTag(it.getFormattedParenthesis()),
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
