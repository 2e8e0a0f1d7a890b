/*
 * Renders one tappable card for the blog home scroller. The card shows the image, or a light gray
 * placeholder when there is no URL or while the image loads, with a caption bar laid over its
 * bottom edge. The caller's modifier sizes the image or placeholder, not the clickable box, so the
 * box takes their size. An extension property turns a blog item into its home-tap analytics event.
 */
@file:JvmName("BlogHomeScrollerPropertiesKt")
@file:JvmMultifileClass

package com.ixlato.app.enterprise.ui.blog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.Image
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun BlogHomeScrollerItem(
    modifier: Modifier,
    crop: Boolean,
    captionBackground: CommonBackground?,
    captionTextStyle: CommonTextStyle?,
    imageUrl: String?,
    caption: String?,
    onClick: () -> Unit,
) {
    // Recomputed only when crop changes: Crop fills the area and clips any overflow, while
    // FillWidth scales the image to the full width.
    val contentScale = remember(crop) {
        if (crop) {
            ContentScale.Crop
        } else {
            ContentScale.FillWidth
        }
    }

    // The outer modifier is not applied here, so the click area follows the size of its children.
    Box(modifier = Modifier.clickable(onClick = onClick)) {
        // A null URL and an empty URL both go to the placeholder branch.
        if (imageUrl.isNullOrEmpty().not()) {
            Image(
                modifier = modifier,
                request = imageUrl,
                contentScale = contentScale,
                crossfade = true,
                loading = { BlogImagePlaceholder(modifier = Modifier.fillMaxSize()) }
            )
        } else {
            BlogImagePlaceholder(modifier = modifier)
        }
        // Declared after the image so it draws on top, spanning the full width at the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .backgroundFromCommonColor(captionBackground?.color)
        ) {
            CommonText(caption, captionTextStyle).toCompose(
                Modifier.padding(horizontal = CommonSize.large, vertical = CommonSize.default),
                captionTextStyle?.orientation.toCompose()
            )
        }
    }
}

@Composable
fun BlogImagePlaceholder(modifier: Modifier) {
    val color = Color.LightGray
    Box(
        modifier = modifier.background(color)
    )
}

/**
 * Maps the item's id, title and link into the home tap analytics event.
 */
val BlogDisplayItem.homeTapAnalytic: HomeEventAnalytic.BlogItemTapped
    get() = HomeEventAnalytic.BlogItemTapped(id, title, link)
