/*
 * Shows one alert section of a given style, pulling its data from a shared view model and
 * refreshing it each time the host resumes. The container gets the view model through Koin's root
 * scope and maps its state stream to the section whose style matches, or to an empty placeholder.
 * It then hands that section to a stateless layout. rememberLifecycleEvent turns lifecycle
 * callbacks into Compose state, so a LaunchedEffect can react to ON_RESUME. The layout stacks a
 * header row, then either a shimmer or the alert items, then an optional footer button, and sends
 * every action to the caller's onClick.
 */
package com.ixlato.app.enterprise.ui.alerts.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlato.app.enterprise.ui.alerts.AlertSectionStyle
import com.ixlato.app.enterprise.ui.alerts.MyChartAlertViewModel
import com.ixlato.app.enterprise.ui.alerts.model.EpicAlertItem
import com.ixlato.app.enterprise.ui.alerts.model.getEmptyAlertSection
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.commonPaddingWithDefault
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.ShimmerAnimation
import org.koin.androidx.compose.koinViewModel

@Composable
fun EpicAlertSectionContainer(
    modifier: Modifier,
    alertSectionStyle: AlertSectionStyle,
    onClick: (CommonAction) -> Unit
) {
    // The view model comes from Koin's root scope and is kept in the current ViewModelStoreOwner,
    // so every section under the same owner shares one view model.
    val epicAlertViewModel: MyChartAlertViewModel = koinViewModel()
    // Each state emission is reduced to the single section for this style. For example, if alerts
    // holds only sections of other styles, getEmptyAlertSection(alertSectionStyle) is shown, which
    // is also the value used before the first emission.
    val epicAlertState = epicAlertViewModel.stateObservable
        .distinctUntilChanged()
        .map { state ->
            state.alerts.firstOrNull { it.style == alertSectionStyle } ?: getEmptyAlertSection(
                alertSectionStyle
            )
        }.subscribeAsState(getEmptyAlertSection(alertSectionStyle))
    // Each new lifecycle event restarts the effect below, but only ON_RESUME triggers a fetch, so
    // coming back to the screen reloads this style's alerts.
    val lifecycleEvent = rememberLifecycleEvent()

    LaunchedEffect(key1 = lifecycleEvent) {
        if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
            epicAlertViewModel.getAlerts(alertSectionStyle)
            epicAlertViewModel.initAlertObservable()
        }
    }

    EpicAlertSection(
        modifier = modifier,
        style = epicAlertState.value.style,
        onClick = onClick,
        alerts = epicAlertState.value.alerts,
        isLoading = epicAlertState.value.isLoading
    )

}

@Composable
fun rememberLifecycleEvent(lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current): Lifecycle.Event {
    // ON_ANY is the starting value, meaning no event has been seen yet, so the caller's ON_RESUME
    // check does nothing until a real event arrives.
    var state by remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            state = event
        }
        // Adding an observer replays the events that bring it up to the owner's current state, so
        // an owner that is already resumed delivers ON_RESUME right away.
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the owner changes or the composable leaves, so a stale
        // owner can no longer write to this state.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    return state
}

@Composable
private fun EpicAlertSection(
    modifier: Modifier = Modifier,
    style: AlertSectionStyle,
    onClick: (CommonAction) -> Unit,
    alerts: List<EpicAlertItem>,
    isLoading: Boolean
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top section of module, which includes header (optional) and contextual button (optional)
        EpicAlertSectionTop(
            modifier = Modifier.commonPaddingWithDefault(style.padding),
            style = style,
            onClick = onClick
        )
        // While loading, the shimmer takes the place of the item list, and the header and footer
        // stay visible.
        if (isLoading) {
            ShimmerAnimation(true)
        } else { // alert content
            EpicAlertItemView(
                padding = style.padding,
                style = style.badgeStyle,
                text = style.noAlertsMessage,
                alerts = alerts,
                onClick = onClick
            )
        }

        // The footer is centred in the column and appears only when the style defines one; the
        // first callback argument is ignored.
        style.footerButton?.let { footerButtonStyle ->
            footerButtonStyle.toCompose(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) { _, action ->
                onClick(action)
            }
        }
    }
}

@Composable
private fun EpicAlertSectionTop(
    modifier: Modifier = Modifier,
    style: AlertSectionStyle,
    onClick: (CommonAction) -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) lets the title fill the spare width, which pushes the contextual button to
        // the end of the row; with no title, the button sits at the start.
        style.sectionTitle?.let { sectionTitleStyle ->
            sectionTitleStyle.toCompose(
                modifier = Modifier.weight(1f)
            )
        }

        style.contextualButton?.let { contextualButtonStyle ->
            contextualButtonStyle.toCompose { _, action ->
                onClick(action)
            }
        }
    }
}
