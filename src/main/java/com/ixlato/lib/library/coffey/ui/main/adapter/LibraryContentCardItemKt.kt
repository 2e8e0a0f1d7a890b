/*
 * Draws a fixed-width, clickable story card with an image on top, then a title of up to two lines,
 * then a date. Clicking the card sends a LibraryStoryAction, built from storyId and title, to the
 * onClick callback. The JvmName annotation fixes the generated Java class name for these top-level
 * declarations.
 */
@file:JvmName("LibraryContentCardItemKt")

package com.ixlato.lib.library.coffey.ui.main.adapter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.library.coffey.ui.main.LibraryMainActions
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.DefaultImageLoader
import com.ixlato.lib.milton.common.theme.Image

/**
 * Size of the image area. The card's width is derived from these values.
 */
val cardPreferredHeight = 120.dp
val cardPreferredWidth = 256.dp

@Composable
fun LibraryContentCardView(
    modifier: Modifier = Modifier,
    title: String,
    storyId: String,
    imageUrl: String,
    formattedDate: String,
    onClick: (CommonAction) -> Unit,
) {
    // Trailing line break keeps the title two lines tall
    val themedTitle = "$title\n"
    val cardPadding = CommonSize.large
    // The card is the image width plus the inner padding on both sides, so the image exactly fills
    // the padded column. For example, if large were 16dp, the card would be 256 + 32 = 288dp wide.
    val cardSize = cardPreferredWidth + (cardPadding * 2)
    // The outer padding comes before width, so it adds space around the card rather than shrinking
    // it. The click area therefore covers only the card itself.
    Card(
        modifier = modifier
            .padding(CommonSize.default)
            .width(cardSize)
            .clickableAction(LibraryMainActions.LibraryStoryAction(storyId, title, true), onClick = onClick),
        content = {
            Column(
                modifier = Modifier.padding(cardPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The image fills the 256dp width while keeping its aspect ratio, inside a fixed
                // 120dp-high box. DefaultImageLoader is shown while the image loads.
                Image(
                    modifier = Modifier
                        .height(height = cardPreferredHeight)
                        .width(cardPreferredWidth),
                    request = imageUrl,
                    contentScale = ContentScale.FillWidth,
                    loading = { DefaultImageLoader() }
                )
                // Because of the appended line break and the two-line limit, a short title still
                // takes two lines, so cards in a row line up. Longer titles are cut to two lines.
                Text(
                    modifier = Modifier.padding(top = CommonSize.default),
                    text = themedTitle,
                    style = CommonTypography.default.normal,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The date sits just below the title in the light text style.
                Text(
                    modifier = Modifier.padding(top = CommonSize.micro),
                    text = formattedDate,
                    style = CommonTypography.default.light
                )
            }
        }
    )
}
