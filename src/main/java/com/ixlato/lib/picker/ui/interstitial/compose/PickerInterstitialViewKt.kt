/*
 * Renders the picker interstitial screen from the view model's RxJava state stream. For the data
 * state it stacks a padded prompt above the people list, and every list action goes back to the
 * view model's handleAction.
 */
@file:JvmName("PickerInterstitialViewKt")

package com.ixlato.lib.picker.ui.interstitial.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.toCompose
import com.ixlato.lib.picker.ui.interstitial.PickerInterstitialViewModel

@Composable
fun PickerInterstitialView(viewModel: PickerInterstitialViewModel) {
    // The initial value is null, so nothing is drawn until the observable first emits; each later
    // emission recomposes with the new state.
    when (val state = viewModel.stateObservable.subscribeAsState(null).value) {
        is PickerInterstitialViewModel.State.CloseProxyPicker -> Unit
        is PickerInterstitialViewModel.State.DataInterstitial -> {
            Column(modifier = Modifier.fillMaxSize()) {
                state.prompt.toCompose(modifier = Modifier.padding(CommonSize.default))
                state.people.toCompose(
                    modifier = Modifier,
                    onClick = { _, action -> viewModel.handleAction(action) }
                )
            }
        }
        null -> Unit
    }
}
