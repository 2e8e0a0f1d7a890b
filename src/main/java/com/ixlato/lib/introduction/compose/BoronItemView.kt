/*
 * Draws one Boron intro slide to fill the screen: a centred column with the slide's background
 * colour and large padding, holding its title, body, image and button. Each part is drawn only
 * when the slide has it. The image takes whatever height is left over. The button's own action is
 * ignored, and a tap calls onClickButton so the caller decides what happens next.
 */
package com.ixlato.lib.introduction.compose

import androidx.compose.foundation.layout.Arrangement
import coil.size.Scale
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import com.ixlato.lib.introduction.api.response.BoronIntroSlide
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

@Composable
fun BoronItemView(
    modifier: Modifier,
    item: BoronIntroSlide,
    onClickButton: () -> Unit,
) {
    // The background is applied before the padding, so the colour also fills the padded margin
    // while the content is inset.
    val rootModifier = modifier
        .fillMaxSize()
        .backgroundFromCommonColor(item.backgroundColor)
        .padding(CommonSize.large)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = rootModifier,
    ) {
        // The test tag lets UI tests find the title.
        item.title?.toCompose(
            modifier = Modifier.testTag("title"),
        )
        item.body?.toCompose()
        // Without an image, a spacer takes its place so the button stays at the bottom
        item.image?.toCompose(
            modifier = Modifier.weight(1f),
            contentScale = ContentScale.Fit,
            scale = Scale.FILL,
        ) ?: Spacer(modifier = Modifier.weight(1f))
        // The top padding keeps the button apart from the image or spacer above it, and the tag
        // lets tests find it.
        item.button?.toComposeIgnoreAction(
            modifier = Modifier
                .padding(top = CommonSize.large)
                .testTag("next_button"),
            onClick = { onClickButton() },
        )
    }
}
