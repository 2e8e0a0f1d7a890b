/*
 * Renders alert rows in Compose. When there are no alerts it shows only the optional text,
 * centered; otherwise each EpicAlertItem becomes its own clickable row. Each row holds a leading
 * photo, a column with the title and one line per inner alert, and a trailing chevron. The photo
 * is the item's image if present, otherwise the person's photo, and it gets a count badge only
 * when the count is positive and a badge style is given.
 */
package com.ixlato.app.enterprise.ui.alerts.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixlato.app.enterprise.ui.alerts.model.EpicAlertItem
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.ixlato.lib.milton.common.badge.toComposableWithContent
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.commonPaddingWithDefault
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.divider
import com.ixlato.lib.milton.setu.alerts.BridgeAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson

/**
 * These three values are passed unchanged as overlayPercent, heightDistortion and widthDistortion
 * to the badge wrapper in AlertItemPhoto.
 */
private const val badgeOverlayPercent = 100

private const val heightDistortionLimit = 0.1f

private const val widthDistortionLimit = 0.15f

/**
 * Both photo modifiers use this size, so the photo slot stays 42dp whether or not a badge is
 * drawn.
 */
private val alertImageSize = 42.dp

private val baseAlertItemPhotoModifierWithBadge =
    Modifier
        .padding(CommonSize.default)
        .size(alertImageSize)

/**
 * Differs from the badge variant only in using the large size for end padding instead of the
 * default.
 */
private val baseAlertItemPhotoModifierNoBadge =
    Modifier
        .padding(
            start = CommonSize.default, top = CommonSize.default,
            end = CommonSize.large, bottom = CommonSize.default
        )
        .size(alertImageSize)

@Composable
fun EpicAlertItemView(
    padding: CommonPadding?,
    style: CommonBadgeStyle?,
    text: CommonText?,
    alerts: List<EpicAlertItem>,
    onClick: ((CommonAction) -> Unit)
) {
    val context = LocalContext.current
    // With an empty list and a null text, nothing is rendered at all.
    if (alerts.isEmpty()) {
        text?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonSize.large),
            align = TextAlign.Center
        )
    } else {
        // Rows are emitted straight into the caller's layout with no wrapping container. Because
        // clickableAction comes before the padding, the padding is part of the tappable area.
        alerts.forEach { alert ->
            val modifier = Modifier
                .clickableAction(alert.action, onClick = onClick)
                .commonPaddingWithDefault(padding)
            val title = alert.style.title
            // A null display string becomes an empty text, so there is always one description line
            // per inner alert, even if it is blank.
            val list = alert.alert.alerts.map {
                CommonText(
                    value = it.getDisplayString(context) ?: "",
                    style = alert.style.descriptionStyle
                )
            }
            // The whole BridgeAlert is passed down because the photo needs both its count and its
            // person.
            SingleEpicAlertView(
                modifier = modifier,
                text = title,
                list = list,
                image = alert.style.image,
                alert = alert.alert,
                style = style
            )
        }
    }
}

@Composable
private fun SingleEpicAlertView(
    modifier: Modifier,
    text: CommonText?,
    list: List<CommonText>,
    image: CommonImage?,
    alert: BridgeAlert,
    style: CommonBadgeStyle?
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large),
        verticalAlignment = Alignment.Top
    ) {
        AlertItemPhoto(alert = alert, image = image, style = style)
        // Weight 1f gives the text column all the width left after the photo and the icon, which
        // pushes the chevron to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(CommonSize.micro)
        ) {
            text?.toCompose()
            list.forEach { it.toCompose() }
        }
        // The chevron is centered vertically, while the photo and text stay top-aligned by the
        // Row. It has no content description, so it is decorative.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterVertically),
            tint = MaterialTheme.colors.divider
        )
    }
}

@Composable
private fun AlertItemPhoto(
    image: CommonImage?,
    alert: BridgeAlert,
    style: CommonBadgeStyle?
) {
    // For example, a count of 3 with a style gives a badge showing "3". A count of 0, or a null
    // style, falls through to the unbadged modifier.
    if (alert.count > 0 && style != null) {
        style.toComposableWithContent(
            badgeText = alert.count.toString(),
            badgeSize = CommonSize.icon,
            badgeOverlayPercent = badgeOverlayPercent,
            heightDistortionLimit = heightDistortionLimit,
            widthDistortionLimit = widthDistortionLimit,
        ) {
            // An explicit image always takes precedence over the person's photo.
            if (image != null) {
                image.toCompose(baseAlertItemPhotoModifierWithBadge)
            } else {
                userPhoto(baseAlertItemPhotoModifierWithBadge, alert.person)
            }
        }
    } else {
        if (image != null) {
            image.toCompose(baseAlertItemPhotoModifierNoBadge)
        } else {
            userPhoto(baseAlertItemPhotoModifierNoBadge, alert.person)
        }
    }
}

@Composable
private fun userPhoto(modifier: Modifier, person: EpicWPPerson) {
    val context = LocalContext.current
    // The bitmap is fetched on every recomposition. A null photo yields null here.
    val imageBitmap = person.getPhoto(context, true)?.asImageBitmap()
    if (imageBitmap != null) {
        Image(
            modifier = modifier.clip(CircleShape),
            bitmap = imageBitmap,
            contentDescription = null
        )
    } else {
        // The empty transparent Box keeps the same padded 42dp slot, so the text lines up with
        // rows that do have a photo.
        Box(
            modifier = modifier.background(Color.Transparent)
        )
    }
}
