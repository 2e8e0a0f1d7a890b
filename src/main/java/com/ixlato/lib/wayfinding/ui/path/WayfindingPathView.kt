/*
 * Renders a wayfinding route as a full-screen horizontal pager, driven by the state stream of
 * WayfindingPathViewModel. Every input goes back to the view model: paging, the side tap zones,
 * the instructions dialog and the final buttons. The view model therefore owns the current page,
 * and this view only reflects it. When the page count changes, each step's icon and picture are
 * queued in the app-wide Coil loader so that later pages can show from cache. Each page stacks a
 * picture with an optional level-change icon above a caption, the instruction and the direction
 * wording.
 */
package com.ixlato.lib.wayfinding.ui.path

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.CommonTextWeight
import com.ixlato.lib.milton.common.theme.Image
import com.ixlato.lib.milton.common.theme.PrimarySolidButton
import com.ixlato.lib.wayfinding.R
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import timber.log.Timber

/**
 * Draws nothing until the observable first emits. subscribeAsState starts at null, and the elvis
 * returns early, so the first frame is empty.
 */
@Composable fun WayfindingPathView(viewModel: WayfindingPathViewModel) {
    var viewState = viewModel.stateObservable.subscribeAsState(null).value ?: return
    // The dialog is open on first composition and is given this state holder, which is how it gets
    // hidden. The value survives recomposition but resets if the view leaves composition.
    val isInstructionDialogShown = remember { mutableStateOf(true) }
    if (isInstructionDialogShown.value) {
        WayfindingInstructionsDialog(viewState.screenStrings, isInstructionDialogShown) {
            viewModel.onInstructionDialogDismissed()
        }
    }

    val context = LocalContext.current
    // Keyed on pageCount, so caching reruns only when the number of steps changes, not on every
    // page turn or state emission.
    LaunchedEffect(viewState.pageCount) {
        viewState.photoLoaderList.cacheImages(context)
    }

    val pagerState = remember { PagerState(viewState.currentPage) }
    LaunchedEffect(viewState.currentPage) {
        if (pagerState.currentPage != viewState.currentPage) {
            pagerState.scrollToPage(viewState.currentPage)
        }
    }

    Column(Modifier.fillMaxSize()) {
        WayfindingPathProgressBar(viewState.progress)
        // The page count and starting page come from the view state. weight(1f) gives the pager
        // all the height left below the progress bar.
        HorizontalPager(
            count = viewState.pageCount,
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { pageIndex ->
            DisposableEffect(key1 = currentPage) {
                // Keyed on the pager scope's currentPage, so each change of page reports once to
                // the view model. Nothing needs releasing, so onDispose is empty.
                viewModel.onPathPaged(currentPage)
                onDispose {  }
            }

            Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) {
                    // getOrNull keeps a page without a matching loader from crashing. That page
                    // simply shows no images.
                    viewState.photoLoaderList.getOrNull(pageIndex)?.let { photoLoader ->
                        photoLoader.picture?.let { picture -> WayfindingPagerImage(picture) }
                        photoLoader.icon?.let { icon -> WayfindingLevelChanger(icon) }
                    }
                    // Declared after the images so the tap zones sit on top and receive clicks.
                    // The targets are computed from viewState.currentPage, not pageIndex, so they
                    // move relative to the view model's page.
                    WayfindingClickNav(
                        isFirst = viewState.isOnFirstPage,
                        isLast = viewState.isOnLastPage,
                        onNext = { viewModel.onPathPaged(viewState.currentPage + 1) },
                        onPrevious = { viewModel.onPathPaged(viewState.currentPage - 1) }
                    )
                }

                // The caption is 1-based. For example, pageIndex 0 of 5 pages formats with the
                // arguments 1 and 5.
                val cation = stringResource(
                    R.string.wayfinding_path_caption_step,
                    pageIndex + 1,
                    viewState.pageCount
                )
                // A null instruction or null direction wording just omits that line of text.
                WayfindingTextDescription(
                    cation,
                    viewState.pathStep?.instruction,
                    viewState.stepDirectionWording,
                    viewState.isApproachingDestination
                )

                // Start over and Done appear only on the final step.
                if (viewState.isOnLastPage) {
                    WayfindingFinalButtons(viewModel::onResetClicked, viewModel::onDoneClicked)
                }
            }
        }
    }
}

/**
 * Scales the picture to the box width, centers it, crossfades it in, and shows a spinner while it
 * loads.
 */
@Composable private fun BoxScope.WayfindingPagerImage(picture: String) {
    Image(
        request = picture,
        contentScale = ContentScale.FillWidth,
        crossfade = true,
        loading = { CircularProgressIndicator() },
        modifier = Modifier.align(Alignment.Center)
    )
}

@Composable private fun BoxScope.WayfindingLevelChanger(icon: String) {
    // A plain substring test on the icon string. Any icon containing "elevator-" is drawn 196dp
    // tall, and every other icon is 152dp. Both are anchored bottom-center and lifted 48dp.
    val isElevator = icon.contains(ELEVATOR_ICON_STRING)
    Image(
        request = icon,
        modifier = Modifier
            .height(if (isElevator) ELEVATOR_ICON_SIZE else PATH_ICON_SIZE)
            .align(Alignment.BottomCenter)
            .padding(bottom = PATH_ICON_BOTTOM_PADDING)
    )
}

/**
 * Splits the width 1:2:1 into invisible tap zones. On a 360dp screen, that gives 90dp for
 * previous, 180dp inert in the middle, and 90dp for next. Previous is disabled on the first page
 * and next on the last, so the callbacks never go below 0 or past the end.
 */
@Composable private fun BoxScope.WayfindingClickNav(
    isFirst: Boolean, isLast: Boolean,
    onPrevious: () -> Unit, onNext: () -> Unit
) {
    Row(Modifier.fillMaxWidth()) {
        Spacer(
            Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(enabled = !isFirst) { onPrevious() }
        )
        Spacer(Modifier.fillMaxHeight().weight(2f))
        Spacer(
            Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(enabled = !isLast) { onNext() }
        )
    }
}

/**
 * The top padding is always applied. The bottom padding drops to zero when approaching the
 * destination, so the highlighted band reaches the content below it.
 */
@Composable private fun ColumnScope.WayfindingTextDescription(
    stepText: String,
    instructionText: String?,
    stepDirectionText: String?,
    isApproachingDestination: Boolean
) {
    Column(
        Modifier
            .padding(top = CommonSize.default, bottom = if (isApproachingDestination) 0.dp else CommonSize.default)
            .fillMaxWidth()
            .wrapContentHeight()
            .background(MaterialTheme.colors.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stepText,
            modifier = Modifier.padding(CommonSize.default),
            color = MaterialTheme.colors.primary
        )
        // The instruction is the only bold line, which sets it apart from the caption and the
        // direction text.
        if (instructionText != null) {
            Text(
                text = instructionText,
                modifier = Modifier.padding(CommonSize.default),
                color = MaterialTheme.colors.primary,
                fontWeight = FontWeight.Bold
            )
        }
        if (stepDirectionText != null) {
            // Near the destination, the direction text becomes a full-width band in the primary
            // color with white text and larger padding. Otherwise it uses the same plain style as
            // the caption.
            if (isApproachingDestination) {
                Box(Modifier.fillMaxWidth().background(MaterialTheme.colors.primary), contentAlignment = Alignment.Center) {
                    Text(
                        text = stepDirectionText,
                        modifier = Modifier.padding(CommonSize.large),
                        color = Color.White
                    )
                }
            } else {
                Text(
                    text = stepDirectionText,
                    modifier = Modifier.padding(CommonSize.default),
                    color = MaterialTheme.colors.primary
                )
            }
        }
    }
}

/**
 * Two equal-width buttons, 62dp tall, separated by the large spacing. PrimarySolidButton's click
 * lambda takes two arguments, which are ignored here.
 */
@Composable private fun ColumnScope.WayfindingFinalButtons(
    onResetClicked: () -> Unit, onDoneClicked: () -> Unit
) {
    Row(Modifier.fillMaxWidth().padding(CommonSize.large), horizontalArrangement = Arrangement.spacedBy(CommonSize.large)) {
        PrimarySolidButton(
            Modifier.weight(1f).height(finalButtonHeight),
            text = CommonText(
                value = stringResource(R.string.wayfinding_path_button_start_over),
                style = CommonTextStyle(
                    _weight = CommonTextWeight.NORMAL.apiKey,
                    color = CommonColor(MaterialTheme.colors.onPrimary),
                    _orientation = "center"
                )
            ),
            onClick = { _, _ -> onResetClicked() }
        )
        PrimarySolidButton(
            Modifier.weight(1f).height(finalButtonHeight),
            text = CommonText(
                value = stringResource(R.string.wayfinding_path_button_done),
                style = CommonTextStyle(
                    _weight = CommonTextWeight.NORMAL.apiKey,
                    color = CommonColor(MaterialTheme.colors.onPrimary),
                    _orientation = "center"
                )
            ),
            onClick = { _, _ -> onDoneClicked() }
        )
    }
}

/**
 * Fire-and-forget: both requests are queued and the function returns at once, without waiting for
 * either one. The listeners only log success. Start, cancel and error are deliberately empty, so a
 * failed load leaves nothing behind but the missing cache entry.
 */
fun WayfindingPathViewModel.State.PhotoLoader.imageRequest(context: Context): Unit {
    // Request the icon
    val iconRequest = ImageRequest.Builder(context)
        .data(icon)
        .listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {}
            override fun onCancel(request: ImageRequest) {}
            override fun onError(request: ImageRequest, result: ErrorResult) {}
            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                Timber.d("Loaded icon: $icon")
            }
        })
        .build()
    // Coil's singleton loader is shared by both requests and by the Image composables, which is
    // what lets the queued loads act as a cache.
    val imageLoader = Coil.imageLoader(context)
    imageLoader.enqueue(iconRequest)

    // Request the picture
    val pictureRequest = ImageRequest.Builder(context)
        .data(picture)
        .listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {}
            override fun onCancel(request: ImageRequest) {}
            override fun onError(request: ImageRequest, result: ErrorResult) {}
            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                Timber.d("Loaded picture: $picture")
            }
        })
        .build()
    // The picture request is queued after the icon request, so for each step the icon's request
    // goes in first.
    imageLoader.enqueue(pictureRequest)
}

fun List<WayfindingPathViewModel.State.PhotoLoader>.cacheImages(context: Context) {
    // Queues two requests per step, so a list of n loaders issues 2n requests. An empty list
    // issues none.
    forEach { it.imageRequest(context) }
}

/**
 * Matched by substring in WayfindingLevelChanger, so it may appear anywhere in the icon string.
 */
private const val ELEVATOR_ICON_STRING = "elevator-"
private val ELEVATOR_ICON_SIZE = 196.dp
private val PATH_ICON_SIZE = 152.dp
private val PATH_ICON_BOTTOM_PADDING = 48.dp
/**
 * Shared by both final buttons so that they stay the same height.
 */
private val finalButtonHeight = 62.dp
