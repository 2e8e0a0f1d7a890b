/*
 * Renders home screen items as Compose UI. Four entry points pair a card or flat background with a
 * horizontal or vertical icon-and-text layout, and a hero entry lays a nested item over a
 * background image. Card variants attach the click to the inner card, while flat variants attach
 * it to the background itself. Every click hands the action to the caller's onClick with a null
 * event. Both internal layouts read the icon, title, message and indicator from the same
 * HomePropertiesDefault.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.properties.HomePropertiesDefault
import com.ixlato.lib.homescreen.model.properties.HomePropertiesHero
import com.ixlato.lib.homescreen.model.properties.messageText
import com.ixlato.lib.homescreen.model.properties.titleText
import com.ixlato.lib.homescreen.model.properties.toComposeIcon
import com.ixlato.lib.homescreen.model.properties.toComposeIndicator
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposable

/**
 * Shared by both layouts, so vertical and horizontal items draw the trailing indicator at the same
 * size.
 */
private val HomeIndicatorSize = 24.dp

@Composable
internal fun VerticalIconText(hpd: HomePropertiesDefault) {
    // Fills all available space and centers its content on both axes, inset by the item's own
    // padding setting.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .commonPadding(hpd.padding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        hpd.toComposeIcon()
        // Text and indicator sit left-aligned below the icon, separated by the default spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonSize.default),
            horizontalAlignment = Alignment.Start
        ) {
            // Title and message form their own group with large spacing. Each is skipped when
            // null, so an item with neither shows only the icon and indicator.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(CommonSize.large),
                horizontalAlignment = Alignment.Start
            ) {
                hpd.titleText?.toCompose(Modifier.fillMaxWidth())
                hpd.messageText?.toCompose(Modifier.fillMaxWidth())
            }
            hpd.toComposeIndicator(modifier = Modifier.size(HomeIndicatorSize))
        }
    }
}

@Composable
internal fun HorizontalIconText(hpd: HomePropertiesDefault) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .commonPadding(hpd.padding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        hpd.toComposeIcon(modifier = Modifier.size(CommonSize.xLarge))
        // weight(1f) gives the text all the width left between icon and indicator. Each gap is
        // added only when its neighbour exists, so a missing icon or indicator leaves no empty
        // space; with image null and showIndicator true, start is zero and end is default.
        Column(
            modifier = Modifier.weight(1f).padding(
                start = if (hpd.image != null) CommonSize.default else CommonSize.zero,
                end = if (hpd.showIndicator) CommonSize.default else CommonSize.zero
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            hpd.titleText?.toCompose()
            hpd.messageText?.toCompose()
        }
        hpd.toComposeIndicator(modifier = Modifier.size(HomeIndicatorSize))
    }
}

@Composable
fun HomeScreenHorizontalCard(
    modifier: Modifier,
    properties: HomePropertiesDefault,
    action: CommonAction?,
    onClick: (action: CommonAction, event: DhTracker.Event?) -> Unit
) {
    // The caller's modifier goes to the background wrapper and the click handler to the inner
    // card, so only the card surface reacts to taps.
    properties.background.toComposable(modifier, isCard = true) {
        properties.card.toCompose(
            modifier = Modifier
                .clickableAction(
                    action = action,
                    onClick = { onClick(it, null) }
                )
                .padding(bottom = CommonSize.micro)
        ) {
            HorizontalIconText(properties)
        }
    }
}

@Composable
fun HomeScreenVerticalCard(
    modifier: Modifier,
    properties: HomePropertiesDefault,
    action: CommonAction?,
    onClick: (action: CommonAction, event: DhTracker.Event?) -> Unit
) {
    properties.background.toComposable(modifier, isCard = true) {
        properties.card.toCompose(
            modifier = Modifier.clickableAction(
                action = action,
                onClick = { onClick(it, null) }
            )
        ) {
            VerticalIconText(properties)
        }
    }
}

@Composable
fun HomeScreenHorizontalFlat(
    modifier: Modifier,
    properties: HomePropertiesDefault,
    action: CommonAction?,
    onClick: (action: CommonAction, event: DhTracker.Event?) -> Unit
) {
    // Flat variants have no card, so the click is chained onto the caller's modifier and the whole
    // background area becomes clickable.
    properties.background.toComposable(
        modifier.clickableAction(
            action = action,
            onClick = { onClick(it, null) }
        )
    ) {
        HorizontalIconText(properties)
    }
}

@Composable
fun HomeScreenVerticalFlat(
    modifier: Modifier,
    properties: HomePropertiesDefault,
    action: CommonAction?,
    onClick: (action: CommonAction, event: DhTracker.Event?) -> Unit
) {
    properties.background.toComposable(
        modifier.clickableAction(
            action = action,
            onClick = { onClick(it, null) }
        )
    ) {
        VerticalIconText(properties)
    }
}


@Composable
fun HomeScreenHero(
    modifier: Modifier,
    properties: HomePropertiesHero,
    onClick: (action: CommonAction, event: DhTracker.Event?) -> Unit
) {
    // The Box gets a fresh Modifier that only paints the background color. The caller's modifier
    // is passed to the background image instead, so the caller's sizing applies to the image.
    Box(
        modifier = Modifier.backgroundFromCommonColor(properties.background?.color),
        contentAlignment = Alignment.TopStart
    ) {
        // The image is drawn first, so the nested item is layered on top of it. FillWidth scales
        // the image to the available width.
        properties.background?.image?.toCompose(
            modifier = modifier,
            contentScale = ContentScale.FillWidth
        )
        // When homeItem or its properties are null, only the background is shown.
        properties.homeItem?.let {
            // A new HomeItem is built from the nested action and properties, and the same onClick
            // is passed on, so clicks on the nested item reach the caller unchanged.
            it.properties?.createView(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.BottomCenter),
                homeItem = HomeItem(action = it.action, properties = it.properties),
                onClick = onClick
            )
        }
    }
}
