/*
 * Renders one intro slide: a full-size column stacks the slide's optional top image, icon, title,
 * subtitle and next button, and the close icon is layered over it in the top-end corner. Each
 * piece is drawn only when the slide supplies it, so a slide with none of them shows an empty box.
 * The image load callbacks are passed to the top image only. Taps go back to the caller through
 * onNextClick and onFinishClick.
 */
package com.ixlato.lib.introduction.compose

import androidx.compose.foundation.clickable
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter

import com.ixlato.lib.introduction.api.response.CarbonIntroSlide
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

private val closeIconSize = 32.dp
private val commonIntroSize = 64.dp

private val closeIconPadding = 48.dp
private val textPadding = CommonSize.xLarge

@Composable
fun CarbonItemView(
    modifier: Modifier,
    item: CarbonIntroSlide,
    onNextClick: () -> Unit,
    onFinishClick: () -> Unit,
    onImageLoading: ((AsyncImagePainter.State.Loading) -> Unit)?,
    onImageSuccess: ((AsyncImagePainter.State.Success) -> Unit)?,
    onImageError: ((AsyncImagePainter.State.Error) -> Unit)?,
) {
    // A Box draws its children in order, so the close icon, declared after the column, sits on top
    // of the image and receives taps there.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        ColumnContents(
            modifier = Modifier,
            item = item,
            onNextClick = onNextClick,
            onLoading = onImageLoading,
            onSuccess = onImageSuccess,
            onError = onImageError
        )
        // Padding comes before size and clickable, so only the 32dp icon itself responds to taps
        // and the padding around it does not.
        item.closeIcon?.toCompose(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    horizontal = CommonSize.large,
                    vertical = closeIconPadding
                )
                .size(closeIconSize)
                .clickable {
                    onFinishClick()
                }
        )
    }
}

@Composable
private fun ColumnContents(
    modifier: Modifier,
    item: CarbonIntroSlide,
    onNextClick: () -> Unit,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)?,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)?,
    onError: ((AsyncImagePainter.State.Error) -> Unit)?
) {
    Column(
        modifier = modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(CommonSize.default),
    ) {
        // weight(1f) gives the image all the height the other items leave over, and Crop fills
        // that area by trimming the image edges.
        item.topImage?.toCompose(
            modifier = Modifier.weight(1f),
            contentScale = ContentScale.Crop,
            loading = { CircularProgressIndicator() },
            onLoading = onLoading,
            onSuccess = onSuccess,
            onError = onError
        )

        // Here size comes before padding, so the padding is taken from inside the 64dp box and the
        // icon draws smaller than 64dp.
        item.icon?.toCompose(modifier = Modifier
            .size(commonIntroSize)
            .padding(CommonSize.default))

        // UI tests look up the "title" and "next_button" tags, so renaming them breaks those
        // tests.
        item.title?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = textPadding)
                .testTag("title")
        )

        item.subtitle?.toCompose(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = textPadding)
        )

        item.nextButton?.toComposeIgnoreAction(modifier = Modifier
            .padding(top = CommonSize.large)
            .testTag("next_button")) {
            onNextClick.invoke()
        }
    }
}
