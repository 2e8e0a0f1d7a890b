/*
 * Renders four page-builder primitives (button, text, image and icon card) as Compose UI. Each one
 * draws its content inside withPropertyBackground and sends taps to the caller's shared
 * childOnClick callback. The primitive itself is passed as the PageProperty, so one callback can
 * tell which element was tapped.
 */
package com.ixlato.lib.pagebuilder.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.commonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithClickableHtml
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveButton
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveIconCard
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveImage
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveText
import com.ixlato.lib.pagebuilder.components.clickableChildPrimitive
import com.ixlato.lib.pagebuilder.components.withPropertyBackground

/**
 * Any text value containing this substring takes the HTML rendering path: "Read <a
 * href='x'>terms</a>" does, while "Hello" does not.
 */
private const val anchorTagHtml = "<a href"

@Composable
fun PagePrimitiveButton(
    primitiveButton: PrimitiveButton,
    modifier: Modifier = Modifier,
    childOnClick: (CommonAction, PageProperty, eventToTrack: DhTracker.Event?) -> Unit
) {
    // If button is null, nothing is composed inside the block; the first click argument is
    // discarded and the action is forwarded with no tracking event.
    primitiveButton.withPropertyBackground {
        button?.toCompose(modifier) { _, commonAction -> childOnClick(commonAction, primitiveButton, null) }
    }
}

@Composable
fun PagePrimitiveText(
    primitiveText: PrimitiveText,
    modifier: Modifier = Modifier,
    childOnClick: (CommonAction, PageProperty, eventToTrack: DhTracker.Event?) -> Unit
) {
    // A null text or text value composes nothing here, so no click target exists either.
    primitiveText.withPropertyBackground {
        text?.value?.let { value ->
            // Text containing links is rendered as HTML so the links stay clickable
            if (value.contains(anchorTagHtml)) {
                // Two click routes coexist: the whole element is clickable through the modifier,
                // and each link fires its own action with a null tracking event.
                text.toComposeWithClickableHtml(
                    modifier.clickableChildPrimitive(primitiveText, childOnClick),
                    onClick = { commonAction -> childOnClick(commonAction, primitiveText, null) }
                )
            } else {
                // Only the element-level click applies on this path.
                text.toCompose(
                    modifier.clickableChildPrimitive(
                        primitiveText,
                        childOnClick,
                    )
                )
            }
        }
    }
}

@Composable
fun PagePrimitiveImage(
    primitiveImage: PrimitiveImage,
    modifier: Modifier = Modifier,
    childOnClick: (CommonAction, PageProperty, eventToTrack: DhTracker.Event?) -> Unit
) {
    primitiveImage.withPropertyBackground {
        // Clickable comes before padding, so the tap area includes the padding; Crop fills the
        // bounds and trims overflow.
        primitiveImage.image?.toCompose(
            modifier.clickableChildPrimitive(
                primitiveImage,
                childOnClick
            ).commonPadding(primitiveImage.padding),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun PagePrimitiveIconCard(
    primitiveIconCard: PrimitiveIconCard,
    modifier: Modifier,
    childOnClick: (CommonAction, PageProperty, eventToTrack: DhTracker.Event?) -> Unit
) {
    primitiveIconCard.withPropertyBackground {
        // The same caller modifier is applied to the column and again to the card and icon below.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Size and click handling are set on the card, with the icon composed inside its
            // content slot.
            primitiveIconCard.card.toCompose(
                modifier
                    .commonSize(primitiveIconCard.size)
                    .clickableChildPrimitive(primitiveIconCard, childOnClick)
            ) {
                primitiveIconCard.icon?.toCompose(modifier = modifier.commonPadding(primitiveIconCard.padding))
            }
            // The title sits below the card and has no click handler of its own.
            primitiveIconCard.title?.toCompose()
        }
    }
}
