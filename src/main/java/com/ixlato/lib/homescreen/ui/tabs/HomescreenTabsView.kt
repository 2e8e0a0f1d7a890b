/*
 * Draws the home screen's bottom tab bar from the view model's observed state and sends tab clicks
 * back to the view model. The top composable subscribes to the state stream and decides whether to
 * draw the bar. The private bar composable lays out one item per navigation entry, each with a
 * tinted image and a one-line label. All labels share one remembered text style, which the layout
 * callback shrinks step by step while any label overflows, so every tab ends up with the same font
 * size.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.getBackgroundColor
import com.ixlato.lib.homescreen.model.getColor
import com.ixlato.lib.homescreen.model.getImageUrl
import com.ixlato.lib.homescreen.model.getSelectorColor
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.Image

/**
 * Width and height of each tab icon.
 */
private val BottomTabItemImageSize = 24.dp
/**
 * How much the shared label font drops per shrink step.
 */
private val BottomTabAutoSizeDecrement = 0.5.sp

@Composable
fun HomescreenBottomTabsView(viewModel: HomescreenTabsViewModel, onTabClick: (Int) -> Unit = viewModel::onTabClicked) {
    // The initial value of null means the first composition sees no state until the stream emits.
    when (val state = viewModel.stateObservable.subscribeAsState(initial = null).value) {
        is HomescreenTabsViewModel.State.Tabs -> {
            // A hidden bar draws nothing but keeps the state it was given.
            if (state.isVisible) {
                BottomTabsView(
                    navigation = state.bottom,
                    selectedIndex = state.selectedTabIndex,
                    onTabClick = onTabClick
                )
            }
        }
        is HomescreenTabsViewModel.State.NoTabs -> {}
        // getMainScreen is called on every composition while no state has arrived yet.
        null -> viewModel.getMainScreen()
    }
}

@Composable
private fun BottomTabsView(
    navigation: BottomNavigation,
    selectedIndex: Int,
    onTabClick: (Int) -> Unit
) {
    androidx.compose.material.BottomNavigation(
        backgroundColor = navigation.getBackgroundColor(),
        contentColor = navigation.getSelectorColor()
    ) {
        // This is remembered once for the whole bar, not once per item, so a shrink caused by one
        // label applies to every label. It starts from the micro normal style and only ever gets
        // smaller.
        val labelTextStyle = remember { mutableStateOf(CommonTypography.micro.normal) }

        navigation.items?.forEachIndexed { index, item ->
            val isSelected = selectedIndex == index
            val color = navigation.getColor(isSelected = isSelected)
            // Keying on the callback and the index keeps the same lambda across recompositions
            // until either of them changes.
            val onClickListener = remember(onTabClick, index) { { onTabClick(index) } }

            BottomNavigationItem(
                selected = isSelected,
                onClick = onClickListener,
                icon = {
                    Image(
                        modifier = Modifier.size(BottomTabItemImageSize, BottomTabItemImageSize),
                        request = item.getImageUrl(LocalContext.current, isSelected),
                        contentScale = ContentScale.Inside,
                        colorFilter = ColorFilter.tint(color)
                    )
                },
                label = {
                    val label = item.name.orEmpty()
                    Text(
                        text = label,
                        modifier = Modifier
                            .padding(top = CommonSize.small)
                            .addSemanticsTestTag(label),
                        color = color,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        onTextLayout = remember(labelTextStyle) {
                            { result: TextLayoutResult ->
                                // Shrink the shared label font until the label fits on one line
                                if (result.didOverflowWidth || result.isLineEllipsized(0)) {
                                    val fontSize = labelTextStyle.value.fontSize

                                    // The current unit is kept and 0.5 is taken off the value, so
                                    // 12.sp becomes 11.5.sp and 1.em becomes 0.5.em.
                                    val decrement =
                                        if (fontSize.isSp)
                                            (fontSize.value - BottomTabAutoSizeDecrement.value).sp
                                        else
                                            (fontSize.value - BottomTabAutoSizeDecrement.value).em

                                    // Writing the state causes a recomposition with the smaller
                                    // style, so the labels are laid out again and shrink again
                                    // until none overflows.
                                    labelTextStyle.value = labelTextStyle.value.copy(fontSize = decrement)
                                }
                            }
                        },
                        style = labelTextStyle.value
                    )
                },
                alwaysShowLabel = true
            )
        }
    }
}
