/*
 * Lays out a tappable hero row with an optional image beside a title and description column. The
 * alignment value picks the image's side by emitting the text column either before or after the
 * image, so exactly one text column is always built. Weights give the image one part of the free
 * width and the text two.
 */
package com.ixlato.lib.pagebuilder.api.response.scroller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.optionalModifier
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonShape
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.DefaultImageLoader
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toRoundedCornerShape

@Composable
internal fun HorizontalLayoutHero(
    modifier: Modifier,
    alignment: HeroHorizontalAlignment,
    action: CommonAction?,
    onClick: (CommonAction) -> Unit,
    image: CommonImage?,
    title: CommonText?,
    description: CommonText?,
    imageShape: CommonShape?,
) {
    // Padding is applied before the clickable modifier, so the tap area lies inside the padding,
    // and a tap passes action to onClick.
    Row(
        modifier = modifier
            .padding(horizontal = CommonSize.large, vertical = CommonSize.default)
            .clickableAction(action, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonSize.default)
    ) {
        // Right puts the text first, which leaves the image at the end of the row.
        if (alignment == HeroHorizontalAlignment.Right) {
            Column(
                modifier = Modifier.weight(2f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                title?.toCompose()
                description?.toCompose()
            }
        }

        // With weights 1 and 2, of 300dp left after padding and spacing the image gets 100dp and
        // the text 200dp; a null image lets the text column take all of it.
        image?.toCompose(
            Modifier
                .weight(1f)
                .optionalModifier { imageShape?.let { clip(it.toRoundedCornerShape()) } }
                .wrapContentWidth(),
            {
                Modifier.align(Alignment.Center)
            },
            loading = { DefaultImageLoader() },
        )

        // Left emits the text after the image, so the image leads the row.
        if (alignment == HeroHorizontalAlignment.Left) {
            Column(
                modifier = Modifier.weight(2f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                title?.toCompose()
                description?.toCompose()
            }
        }
    }
}
