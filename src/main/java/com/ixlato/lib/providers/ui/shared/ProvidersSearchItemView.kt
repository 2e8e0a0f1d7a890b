/*
 * Renders one provider search result as a row: an optional image column with distance, a weighted
 * column of provider details, and a trailing arrow icon. Every tap becomes a CommonAction passed
 * to the caller's onClickActionInItem, so the composable holds no state and does no navigation
 * itself. Address taps build their action through getDetailAddressAction, which tags it with the
 * provider id and an analytics source name. Each text takes its style from item.itemStyles when
 * set, otherwise from the ambient LocalTextStyle.
 */
package com.ixlato.lib.providers.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.toAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.rating.toCompose
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.ProviderItemImageWithOverlay
import com.ixlato.lib.providers.R

/** Width of the image column. */
private val providerImageColumnWidth = 120.dp

/**
 * Builds the tap action for an address, carrying providerId and analyticName as the source. The
 * result is cast to CommonAction to match the callback's type; a toAction result of any other type
 * would throw ClassCastException.
 */
fun getDetailAddressAction(providerId: String?,
                           analyticName: String,
                           address: DhAddressFormatter
) = address.toAction(analyticName = analyticName, analyticId = providerId, analyticEventDataName = null) as CommonAction

@Composable
fun ProviderSearchItemView(
    modifier: Modifier,
    item: ProviderSearchItem,
    onClickActionInItem: (CommonAction) -> Unit
) {
    // Padding is applied before fillMaxWidth, so the caller's modifier comes first and the list
    // padding sits inside the full-width row.
    Row(modifier = modifier.padding(defaultPaddingList()).fillMaxWidth()) {
        // The image column exists only for a non-empty imageUrl; the distance beneath the image
        // therefore also needs a URL, while the fallback distance near the end of the text column
        // checks showImage instead.
        if (!item.imageUrl.isNullOrEmpty()) {
            // A fixed 120dp width keeps text columns aligned across results; there is no start
            // padding, so the image sits against the row's own padding.
            Column(
                modifier =
                    Modifier.width(providerImageColumnWidth)
                        .padding(
                            top = CommonSize.default,
                            end = CommonSize.default,
                            bottom = CommonSize.default
                        )
            ) {
                // Wrapping the image in a Row lets it be centred horizontally inside the
                // fixed-width Column.
                Row(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    ProviderItemImageWithOverlay(
                        mainImageUrl = item.imageUrl,
                        overlayImage = item.badge,
                        widthFactor = null
                    )
                }

                // A null distanceDisplay renders as an empty string, while the test tag receives
                // the raw nullable value.
                if (item.showDistance) {
                    Text(
                        modifier =
                            Modifier.align(Alignment.CenterHorizontally)
                                .padding(CommonSize.default)
                                .addSemanticsTestTag(item.distanceDisplay),
                        text = item.distanceDisplay ?: "",
                        style = item.itemStyles?.distance?.toStyle() ?: LocalTextStyle.current
                    )
                }
            }
        }
        // weight(1f) gives this column all width left after the image column and the arrow,
        // keeping the arrow pinned to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            if (!item.name.isNullOrEmpty()) {
                Text(
                    modifier =
                        Modifier.padding(bottom = CommonSize.micro)
                            .addSemanticsTestTag(item.name),
                    text = item.name,
                    style = item.itemStyles?.providerTitle?.toStyle() ?: LocalTextStyle.current,
                )
            }

            if (!item.specialties.isNullOrEmpty()) {
                Text(
                    modifier =
                        Modifier.padding(bottom = CommonSize.small)
                            .addSemanticsTestTag(item.specialties),
                    text = item.specialties,
                    style = item.itemStyles?.specialties?.toStyle() ?: LocalTextStyle.current,
                )
            }

            // Unlike name and specialties, the group name is shown whenever it is non-null, even
            // if empty.
            item.providerGroupDisplayName?.let { groupDisplayName ->
                Text(
                    modifier =
                        Modifier.padding(bottom = CommonSize.small)
                            .addSemanticsTestTag(groupDisplayName),
                    text = groupDisplayName,
                    style = item.itemStyles?.providerGroups?.toStyle() ?: LocalTextStyle.current
                )
            }

            // The rating is drawn at CommonSize.large; a null rating draws nothing.
            item.rating?.let { rating -> rating.toCompose(starSize = CommonSize.large) }

            // Location name and address are independent: an empty name is skipped but the address
            // still appears.
            if (item.location != null) {
                if (item.location.name.isNotEmpty()) {
                    Text(
                        modifier = Modifier.addSemanticsTestTag(item.location.name),
                        text = item.location.name,
                        style = item.itemStyles?.locationNameStyle?.toStyle()
                                ?: LocalTextStyle.current
                    )
                }

                // Tapping the address sends the action from getDetailAddressAction, tagged with
                // analyticNameForAddressSearch as its source.
                if (item.location.address != null) {
                    Text(
                        modifier =
                            Modifier.padding(bottom = CommonSize.small)
                                .clickableAction(
                                    action =
                                        getDetailAddressAction(
                                            providerId = item.id,
                                            analyticName = item.analyticNameForAddressSearch,
                                            address = item.location.address
                                        ),
                                    onClick = onClickActionInItem
                                )
                                .addSemanticsTestTag(item.location.address.formattedAddress),
                        text = item.location.address.formattedAddress,
                        style = item.itemStyles?.address?.toStyle() ?: LocalTextStyle.current
                    )
                }
            }

            // Tapping the phone number forwards the phone's own action, and the parenthesised
            // format is used for both the label and the test tag.
            if (item.phone != null) {
                Text(
                    modifier =
                        Modifier.padding(bottom = CommonSize.small)
                            .clickableAction(action = item.phone.toAction(), onClick = onClickActionInItem)
                            .addSemanticsTestTag(item.phone.formattedParenthesis),
                    text = item.phone.formattedParenthesis,
                    style = item.itemStyles?.phone?.toStyle() ?: LocalTextStyle.current
                )
            }

            // Buttons render in list order; an entry whose button is null is skipped, and only the
            // action argument of each click reaches the caller.
            if (item.buttons != null) {
                for (button in item.buttons) {
                    button.button?.toCompose(
                        modifier = Modifier.fillMaxWidth().padding(vertical = CommonSize.small),
                        onClick = { _, action -> onClickActionInItem(action) },
                    )
                }
            }
            // This shows the distance in the text column only when no image is shown, so the
            // distance never appears twice when both flags allow it.
            if (!item.showImage && item.showDistance) {
                Text(
                    modifier = Modifier.addSemanticsTestTag(item.distanceDisplay),
                    text = item.distanceDisplay ?: "",
                    style = item.itemStyles?.distance?.toStyle() ?: LocalTextStyle.current
                )
            }
        }

        // The arrow is centred vertically in the row; its null contentDescription marks it as
        // decorative for accessibility services.
        Box(
            modifier = Modifier.align(Alignment.CenterVertically),
        ) {
            Image(
                imageVector = ImageVector.vectorResource(
                    id = R.drawable.baseline_arrow_forward_ios_24
                ),
                contentDescription = null,
            )
        }
    }
}
