/*
 * Renders a map selection's detail sheet: an optional image that shrinks and grows with the bottom
 * sheet's slide progress, the sheet content below it, and an optional bottom button pinned over
 * the sheet's bottom edge. The button's measured size is fed back through a derived state into a
 * spacer height passed to sheetContent, so the scrolled content can clear the overlapping button.
 * ExpandingImageColumn reserves room for the full image but places the ExpandingImage, which
 * scales its own height by progress and clips the rest. progressAsState supplies that progress
 * from a BottomSheetBehavior's slide callbacks.
 */
package com.ixlato.lib.gozio.ui.main

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.google.android.material.bottomsheet.BottomSheetBehavior

@Composable
internal fun GozioMapSelectionDetailView(
    detailParams: GozioMainDetailParams,
    bottomSheetProgress: Float,
    handleAction: (CommonAction) -> Unit,
    onCloseClick: () -> Unit,
) {
    // Empty params render nothing, so no layout, button or measured state is created.
    if (detailParams == GozioMainDetailParams.EMPTY) {
        return
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth()
            .backgroundFromCommonColor(detailParams.sheetBackgroundColor, MaterialTheme.colors.background)
    ) {
        // Stays at zero until the button is first positioned, so the first frame reserves only the
        // padding and the space above the button.
        val bottomButtonHeightState = remember { mutableStateOf(IntSize.Zero) }
        val density = LocalDensity.current
        // Recomputed when the measured button size or the presence of the bottom button changes
        val spaceTakenUpByBottomButton = remember(detailParams.bottomButton != null) {
            derivedStateOf {
                if (detailParams.bottomButton != null) {
                    // For example, a 96 px button at density 2 is 48.dp, to which the button
                    // padding and the gap above it are added.
                    getBottomButtonSpacerHeight(density, bottomButtonHeightState.value.height)
                } else {
                    0.dp
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ExpandingImageColumn(
                modifier = Modifier,
                imageHolder = detailParams.detailImageUrl?.let { url -> @Composable { detailImage(url) } },
                bottomSheetProgress = bottomSheetProgress,
                content = { sheetContent(detailParams, onCloseClick, spaceTakenUpByBottomButton, handleAction) }
            )
        }

        // Drawn after the Column in the same box, so it sits over the bottom of the scrolling
        // content rather than scrolling with it.
        detailParams.bottomButton?.let { buttonParams ->
            val modifier = Modifier.align(Alignment.BottomCenter)
                .padding(MapSelectionDefaults.bottomButtonPadding)
                .fillMaxWidth()
                .onGloballyPositioned { bottomButtonHeightState.value = it.size }

            // Keyed on both callbacks, so the button content is rebuilt only when one of them
            // changes.
            val content = remember(onCloseClick, handleAction) {
                bottomButtonContent(onCloseClick, handleAction)
            }

            buttonParams.toCompose(
                modifier = modifier,
                onClick = content,
            )
        }
    }
}

/** Same as a Column but will place the image at the top if provided */
@Composable
fun ExpandingImageColumn(
    modifier: Modifier,
    bottomSheetProgress: Float,
    imageHolder: (@Composable () -> Unit)?,
    content: @Composable () -> Unit,
) {
    val expandingImage = @Composable {
        ExpandingImage(progress = bottomSheetProgress) {
            imageHolder?.invoke()
        }
    }

    // The layout height counts the holder's full height, but the content starts just below the
    // scaled image. For example, with a 400 px holder at progress 0.5, the image is 200 px tall,
    // the content starts at y = 200 and 200 px are left free at the bottom, so the overall height
    // does not change with progress.
    val policy: SubcomposeMeasureScope.(Constraints) -> MeasureResult =
        remember(imageHolder, expandingImage, content) {
            { constraints ->
                var imageHolderHeight = 0
                var imagePlaceable: Placeable? = null
                var contentHeight = 0
                if (imageHolder != null) {
                    // The holder reserves the full image height, the expanding image is what gets placed
                    imageHolderHeight = subcompose("image-holder", imageHolder)
                        .map { it.measure(constraints) }[0].height
                    imagePlaceable = subcompose("poi-image", expandingImage)
                        .map { it.measure(constraints) }[0]
                }
                // Every content child gets the same constraints, and their heights are summed to
                // stack them vertically.
                val contentPlaceables = subcompose("content", content).map {
                    val placeable = it.measure(constraints)
                    contentHeight += placeable.height
                    placeable
                }

                // Width always fills the maximum constraint, whatever the children measured.
                layout(constraints.maxWidth, contentHeight + imageHolderHeight) {
                    imagePlaceable?.place(0, 0)
                    var yPos = imagePlaceable?.height ?: 0
                    contentPlaceables.forEach {
                        it.place(0, yPos)
                        yPos += it.height
                    }
                }
            }
        }

    SubcomposeLayout(
        modifier = modifier.wrapContentHeight(),
        measurePolicy = policy,
    )
}

@Composable
fun ExpandingImage(
    modifier: Modifier = Modifier,
    progress: Float,
    image: @Composable () -> Unit,
) {
    // The policy is rebuilt whenever progress changes, which triggers a new measurement.
    val policy = remember(progress) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
                // Only the first child is measured and placed.
                val placeable = measurables[0].measure(constraints)
                // A 300 px image at progress 0.4 reports 120 px; toInt truncates, and clipToBounds
                // hides the part of the image below that height.
                val height = placeable.height * progress
                return layout(placeable.width, height.toInt()) {
                    placeable.place(0, 0)
                }
            }
        }
    }

    Layout(
        content = image,
        modifier = modifier.clipToBounds(),
        measurePolicy = policy,
    )
}

@Composable
internal fun MapSelectionSheetHeader(
    modifier: Modifier,
    content: @Composable () -> Unit,
    onCloseClick: () -> Unit,
) {
    // The content column takes all width left after the close button, which stays at the end of
    // the row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            content()
        }
        IconButton(
            onClick = onCloseClick,
        ) {
            // The icon is tinted gray, and the image's own click modifier also calls onCloseClick.
            Image(
                imageVector = Icons.Default.Cancel,
                contentDescription = null,
                modifier = Modifier.clickable(
                    onClick = onCloseClick,
                ),
                colorFilter = ColorFilter.tint(Color.Gray),
            )
        }
    }
}

@Composable
fun BottomSheetBehavior<*>.progressAsState(): State<Float> {
    // Starts at 0f and changes only on slide events; state changes of the sheet are ignored.
    return produceState(initialValue = 0f) {
        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                value = slideOffset
            }
        }
        addBottomSheetCallback(callback)
        // Removes the callback when the producer leaves composition, so the behavior stops writing
        // into discarded state.
        awaitDispose {
            removeBottomSheetCallback(callback)
        }
    }
}

/**
 * Converts the measured pixel height to dp and adds the padding on both sides plus the gap above.
 * For example, a 48.dp button with 16.dp padding and an 8.dp gap gives 48 + 32 + 8 = 88.dp.
 */
private fun getBottomButtonSpacerHeight(density: Density, heightOfButton: Int): Dp = with(density) {
    heightOfButton.toDp() + MapSelectionDefaults.bottomButtonPadding * 2 + MapSelectionDefaults.spaceAboveBottomButton
}

/** The detail image: the POI's image from its URL, full width. */
@Composable
private fun detailImage(url: String) {
    AsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.FillWidth,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The sheet body: the header with its close button, the distance row, the detail items, then a
 * spacer as tall as the bottom button takes up, so the last item can scroll clear of it.
 */
@Composable
private fun sheetContent(
    detailParams: GozioMainDetailParams,
    onCloseClick: () -> Unit,
    spaceTakenUpByBottomButton: State<Dp>,
    handleAction: (CommonAction) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        MapSelectionSheetHeader(
            modifier = Modifier.fillMaxWidth(),
            content = { detailParams.header?.createComposable(Modifier.fillMaxWidth(), handleAction) },
            onCloseClick = onCloseClick,
        )
        detailParams.distanceInfo?.let { distanceInfo ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                distanceInfo.distanceIcon?.toCompose(modifier = Modifier.height(MapSelectionDefaults.bottomButtonPadding))
                distanceInfo.distanceText?.toCompose()
            }
        }
        detailParams.content.forEach { item ->
            item.createComposable(Modifier.fillMaxWidth(), handleAction)
        }
        Spacer(modifier = Modifier.height(spaceTakenUpByBottomButton.value))
    }
}

/** The bottom button's click handler: hands its action on, then closes the detail sheet. */
private fun bottomButtonContent(
    onCloseClick: () -> Unit,
    handleAction: (CommonAction) -> Unit,
): (CommonButton, CommonAction) -> Unit = { _, action ->
    handleAction(action)
    onCloseClick()
}
