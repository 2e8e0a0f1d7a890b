/*
 * Renders a home-screen emergency alert that can be dismissed by swiping either way or by tapping
 * its optional dismiss icon, and reports when it is gone. The response-based overload unpacks the
 * API object and delegates to the parameterized one, which owns the dismiss state and the
 * visibility flag. A swipe or an icon tap sets the flag to false, AnimatedVisibility then shrinks
 * the alert over 500 ms, and the size listener fires the dismissal callback once the height has
 * collapsed. Every click, on the container or on a single text, reaches onClickAction together
 * with the first item's value.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithAction

@ExperimentalMaterialApi
@Composable
fun HomeEmergencyAlert(modifier: Modifier = Modifier,
                       apiAlert: EmergencyAlertResponse,
                       onClickAction: (CommonAction, String?) -> Unit,
                       onAlertViewDismissed: () -> Unit) {

    // A null item list is passed on as an empty list, so the overload always receives a non-null
    // list.
    return HomeEmergencyAlert(
        modifier,
        apiAlert.backgroundColor,
        apiAlert.style,
        apiAlert.dismissIcon,
        apiAlert.items ?: listOf(),
        apiAlert.alertAction,
        onClickAction,
        onAlertViewDismissed
    )
}

@ExperimentalMaterialApi
@Composable
fun HomeEmergencyAlert(modifier: Modifier,
                       color: CommonColor?,
                       style: EmergencyAlertResponse.AlertStyle,
                       dismissIcon: CommonImage?,
                       items: List<CommonText>,
                       action: CommonAction?,
                       onClickAction: (CommonAction, String?) -> Unit,
                       onAlertViewDismissed: () -> Unit) {

    val dismissState = rememberDismissState()
    // The flag starts true only when the swipe state begins at Default; remember keeps it across
    // recompositions, so once it turns false the alert stays hidden.
    val alertShouldBeShown = remember { mutableStateOf(dismissState.currentValue == DismissValue.Default) }
    // Keyed on currentValue, so the block reruns each time a swipe settles and either dismissed
    // direction hides the alert; there is nothing to release, so onDispose is empty.
    DisposableEffect(dismissState.currentValue) {
        when (dismissState.currentValue) {
            DismissValue.DismissedToStart, DismissValue.DismissedToEnd -> alertShouldBeShown.value = false
            else -> {}
        }
        onDispose {}
    }

    // Shared by both styles: it adds padding, full width and the alert-level action, whose click
    // forwards the first item's value as the string.
    val outerContainerModifier =
        Modifier
            .padding(CommonSize.default)
            .fillMaxWidth()
            .clickableAction(action) { onClickAction(it, items.firstOrNull()?.value) }

    // Both styles render the same row through this lambda; the icon tap clears the same flag a
    // swipe does, so both paths end in the same exit animation.
    val alertContent: @Composable (modifier: Modifier) -> Unit = { alertContentModifier ->
        innerContent(
            alertContentModifier,
            dismissIcon,
            items,
            { alertShouldBeShown.value = false },
            { onClickAction(it, items.first().value) }
        )
    }

    // Report the dismissal once the alert has collapsed after hiding
    val sizeChangeModifier =
        modifier.onSizeChanged { if (it.height < 2) onAlertViewDismissed() }

    // The shrinking exit animation drives the measured height toward zero, which is what lets the
    // size listener above detect the end of the dismissal.
    AnimatedVisibility(
        visible = alertShouldBeShown.value,
        modifier = sizeChangeModifier,
        enter = expandVertically(),
        exit = shrinkVertically(animationSpec = tween(500))
    ) {
        // Both swipe directions are enabled and the background is empty, so nothing is drawn
        // behind the alert while it slides away.
        SwipeToDismiss(
            state = dismissState,
            modifier = Modifier,
            directions = setOf(DismissDirection.EndToStart, DismissDirection.StartToEnd),
            background = { }
        ) {
            // The Card style draws the card in the given color, or in the theme surface color when
            // none is set; other styles paint the color straight onto the container modifier.
            when (style) {
                EmergencyAlertResponse.AlertStyle.Card ->
                    Card(modifier = outerContainerModifier,
                        backgroundColor = color?.getColorCompose() ?: MaterialTheme.colors.surface) {
                        alertContent(Modifier)
                    }
                else -> alertContent(outerContainerModifier.backgroundFromCommonColor(color))
            }
        }
    }
}


/**
 * Lays out a row with an optional padded dismiss-icon column followed by a vertically centered
 * column of texts.
 */
@Composable
private fun innerContent(
    modifier: Modifier,
    dismissIcon: CommonImage?,
    items: List<CommonText>,
    onDismissAction: () -> Unit,
    onClickAction: (CommonAction) -> Unit
) {
    Row(modifier.fillMaxWidth()) {
        if (dismissIcon != null) {
            Column(modifier = Modifier.padding(CommonSize.large)) {
                dismissIcon.toCompose(
                    modifier = Modifier
                        .circleRippleClickable(onClick = onDismissAction)
                        .size(CommonSize.xLarge))
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(0.dp, CommonSize.default, CommonSize.default, CommonSize.default)
                .fillMaxWidth()
        ) {
            // Every item except the last gets small bottom padding; with three items, only items 0
            // and 1 are spaced, so the last text sits flush with the column's bottom padding.
            items.forEachIndexed { i, text: CommonText ->
                val bottom = if (i != items.size - 1) {
                    CommonSize.small
                } else {
                    0.dp
                }

                // Each text may carry its own action, which goes to onClickAction and from there
                // to the caller with the first item's value.
                text.toComposeWithAction(
                    modifier = Modifier.padding(bottom = bottom),
                    onClick = onClickAction
                )
            }
        }
    }
}
