/*
 * Shows a meal plan as a backdrop screen: the back layer holds a hero image and a close button,
 * and the front layer holds the detail view. The view model's state stream feeds the plan and the
 * first selections. Calorie level and day picks are kept locally and also reported to the view
 * model. The backdrop's swipe progress drives the front layer's elevation, and expanding a slot
 * conceals the back layer.
 */
package com.ixlato.lib.mealplans.ui.main

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.BackdropScaffold
import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.BackdropValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SwipeProgress
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.rememberBackdropScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import com.ixlato.lib.mealplans.analytics.MealPlansExpandSlotAnalyticParams
import com.ixlato.lib.mealplans.api.responses.MealPlan
import com.ixlato.lib.mealplans.ui.detail.MealPlansDetailView
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.Image
import java.util.NoSuchElementException
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.ixlato.lib.mealplans.R

@Composable
internal fun MealPlansMainView(viewModel: MealPlansMainViewModel) {
    // Nothing is drawn until the observable emits, because the initial value is null and the
    // function returns early.
    val viewState = viewModel.stateObservable.subscribeAsState(null).value ?: return

    // These saveable values are seeded only from the first state and survive configuration
    // changes. Later emissions do not overwrite them, so the local value set in each callback,
    // before the view model is told, drives the UI.
    val selectedCalorieLevelIndex = rememberSaveable { mutableStateOf(viewState.selectedCalorieLevelIndex) }
    val selectedDay = rememberSaveable { mutableStateOf(viewState.selectedDay) }

    MealPlanBackdropScaffold(
        plan = viewState.mealPlan,
        onCloseClick = viewModel::close,
        selectedCalorieLevelIndex = selectedCalorieLevelIndex.value,
        onCalorieLevelIndexSelected = {
            selectedCalorieLevelIndex.value = it
            viewModel.onCalorieLevelIndexSelected(it)
        },
        selectedDay = selectedDay.value,
        onDaySelected = {
            selectedDay.value = it
            viewModel.onDaySelected(it)
        },
        onExpandSlotClicked = viewModel::onExpandSlotClicked,
        onExpandAllSlotsClicked = viewModel::onExpandAllSlotClicked
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MealPlanBackdropScaffold(
    plan: MealPlan,
    onCloseClick: () -> Unit,
    selectedCalorieLevelIndex: Int,
    onCalorieLevelIndexSelected: (Int) -> Unit,
    selectedDay: Int,
    onDaySelected: (Int) -> Unit,
    onExpandSlotClicked: (MealPlansExpandSlotAnalyticParams) -> Unit,
    onExpandAllSlotsClicked: (MealPlansExpandSlotAnalyticParams) -> Unit
) {
    // Starting revealed keeps the hero image visible when the screen opens.
    val scaffoldState: BackdropScaffoldState = rememberBackdropScaffoldState(initialValue = BackdropValue.Revealed)

    // If reading progress throws, both branches fall back to a Revealed-to-Concealed progress with
    // fraction 1, which is treated as having fully arrived at Concealed.
    val progress = try {
        SwipeProgress(
            scaffoldState.currentValue,
            scaffoldState.targetValue,
            scaffoldState.progress(scaffoldState.currentValue, scaffoldState.targetValue)
        )
    } catch (e: Exception) {
        when (e) {
            is NoSuchElementException ->
                SwipeProgress(BackdropValue.Revealed, BackdropValue.Concealed, 1f)

            else -> SwipeProgress(BackdropValue.Revealed, BackdropValue.Concealed, 1f)
        }
    }

    val maxImageHeight = CommonSize.default
    var imageHeight by remember { mutableStateOf(maxImageHeight) }
    // The fraction is mapped so the result grows toward Concealed. Moving to Concealed at 0.3
    // gives 0.3, and moving to Revealed at 0.25 gives 0.75. The fallback progress gives 1.
    val mappedHeight = when (progress.to) {
        BackdropValue.Concealed -> progress.fraction
        BackdropValue.Revealed -> 1 - progress.fraction
    }
    // This is reassigned on every recomposition from the current progress, so it always reflects
    // the latest swipe position.
    imageHeight = maxImageHeight * mappedHeight

    val coroutineScope = rememberCoroutineScope()
    // This smooths jumps in the computed height. The result is used as the front layer's
    // elevation, not as the image size.
    val animatedHeight = animateDpAsState(imageHeight).value

    BackdropScaffold(
        appBar = {},
        backLayerContent = {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                contentAlignment = Alignment.TopEnd
            ) {
                // Pixel constraints are converted to dp with the current density, and only a third
                // of the available height is allowed for the image.
                val width = LocalDensity.current.run { constraints.maxWidth.toDp() }
                val height = LocalDensity.current.run { constraints.maxHeight.toDp() / 3 }
                // The image keeps a 16:9 shape capped by that third. A 360dp width gives 202.5dp
                // unless one third of the height is smaller.
                val calculatedImageHeight = minOf(width / 1.7777778f, height)

                // Days are 1-based, so day 1 reads index 0. A missing level list, level, day or
                // hero URL falls back to the plan's own image.
                val imageUrl = plan.levels?.getOrNull(selectedCalorieLevelIndex)
                    ?.days?.getOrNull(selectedDay - 1)
                    ?.heroImageUrl ?: plan.imageUrl

                Image(
                    request = imageUrl,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(calculatedImageHeight)
                        .animateContentSize(),
                    contentScale = ContentScale.Crop,
                    crossfade = true
                )
                // The box's TopEnd alignment places this button over the image's top-end corner.
                IconButton(
                    onClick = onCloseClick,
                    modifier = Modifier.padding(CommonSize.default)
                ) {
                    // With no content description, the button is announced without a label.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = null
                    )
                }
            }
        },
        frontLayerContent = {
            MealPlansDetailView(
                mealPlan = plan,
                selectedCalorieLevelIndex = selectedCalorieLevelIndex,
                onCalorieLevelIndexSelected = onCalorieLevelIndexSelected,
                selectedDay = selectedDay,
                onDaySelected = onDaySelected,
                onExpandSlotClicked = { event ->
                    onExpandSlotClicked(event)
                    // Only if we expand a slot, we collapse the header
                    if (event.isExpanded) {
                        // conceal is a suspending call, so it runs in the composition's scope
                        // and is cancelled if the view leaves composition. Collapsing a slot never
                        // reveals the back layer again.
                        coroutineScope.launch {
                            scaffoldState.conceal()
                        }
                    }
                },
                onExpandAllSlotsClicked = onExpandAllSlotsClicked
            )
        },
        scaffoldState = scaffoldState,
        peekHeight = maxImageHeight,
        persistentAppBar = false,
        backLayerBackgroundColor = MaterialTheme.colors.background,
        frontLayerElevation = animatedHeight,
        frontLayerScrimColor = Color.Unspecified
    )
}

// Provides two composable lambdas for state edges. The closed-to-open edge draws nothing, and the
// open-to-closed edge draws the close icon.
/**
 * The empty body renders nothing and takes up no space.
 */
internal val LambdaClosedToOpenStateEdge: @Composable () -> Unit = { }

/**
 * A null contentDescription marks the icon as decorative, so screen readers skip it.
 */
internal val LambdaOpenToClosedStateEdge: @Composable () -> Unit = {
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.mealplans_common_ic_close),
        contentDescription = null
    )
}
