/*
 * Bridges an Epic login view model's RxJava streams into Compose state and draws a tappable
 * remember-username row. Each remember function subscribes to an observable, seeding it from a
 * remembered holder that a LaunchedEffect keeps in step with every emitted value, and returns the
 * live subscription. The row extension renders a styled checkbox with optional text and reports
 * the flipped checked value through a callback.
 */
package com.ixlato.lib.mychart.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle

@Composable
fun rememberEpicState(epicLoginViewModel: EpicLoginViewModel): State<EpicLoginViewModel.State> {
    val screenAsState = remember { mutableStateOf<EpicLoginViewModel.State>(EpicLoginViewModel.State.Uninitialized) }
    // The holder's value only seeds the state shown before the observable's first emission, so the
    // first frame reads Uninitialized rather than nothing.
    val liveScreenState = epicLoginViewModel.stateObservable.subscribeAsState(screenAsState.value)
    // Keyed on the emitted value, this effect reruns only when that value changes, copying it into
    // the holder.
    LaunchedEffect(liveScreenState.value) {
        screenAsState.value = liveScreenState.value
    }
    return liveScreenState
}

@Composable
fun rememberEpicScreenState(
    epicLoginViewModel: EpicLoginViewModel
): State<EpicLoginViewModel.ScreenState> {
    // Until the screen observable emits, callers see ScreenState.EMPTY.
    val screenAsState = remember { mutableStateOf(EpicLoginViewModel.ScreenState.EMPTY) }
    val liveScreenState = epicLoginViewModel.screenStateObservable.subscribeAsState(screenAsState.value)
    LaunchedEffect(liveScreenState.value) {
        screenAsState.value = liveScreenState.value
    }
    return liveScreenState
}

@Composable
fun CommonMyChartStyle.UsernameRememberStyle.toCompose(
    modifier: Modifier,
    isVisible: Boolean,
    isRememberMeChecked: Boolean,
    onRememberUsernameToggled: (Boolean) -> Unit
) {
    // When isVisible turns false, the whole row animates out instead of vanishing at once.
    AnimatedVisibility(visible = isVisible, modifier = modifier) {
        // If the style gives no background color, the row falls back to the theme's primary color.
        val color = backgroundColor?.getColorCompose() ?: MaterialTheme.colors.primary
        val mod = modifier
            .background(color = color, shape = RoundedCornerShape(3.dp))
            .clickable {
                onRememberUsernameToggled(!isRememberMeChecked)
            }
            .height(56.dp)
        Row(
            modifier = mod,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The checkmark uses the style color, falling back to the theme's secondary color,
            // while the box itself uses the theme background whether checked or not.
            val checkColor = backgroundColor?.getColorCompose() ?: MaterialTheme.colors.secondary
            Checkbox(
                checked = isRememberMeChecked,
                // The new checked value is ignored; the toggle always flips the current state.
                onCheckedChange = { onRememberUsernameToggled(!isRememberMeChecked) },
                modifier = Modifier.padding(start = CommonSize.default)
                    .align(Alignment.CenterVertically),
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colors.background,
                    uncheckedColor = MaterialTheme.colors.background,
                    checkmarkColor = checkColor
                )
            )
            // When the style has no text, only the checkbox is shown.
            text?.toCompose(
                modifier = Modifier.padding(horizontal = CommonSize.default)
                    .align(Alignment.CenterVertically)
            )
        }
    }
}
