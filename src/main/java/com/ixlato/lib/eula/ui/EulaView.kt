/*
 * Renders the agreement screen from the view model's state stream, drawing nothing until data
 * arrives and nothing once terms are accepted. With data, the content fills the leftover height
 * and an optional divider and button row sit below it, with content actions and button clicks
 * routed back to the view model.
 */
package com.ixlato.lib.eula.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.compose.toCompose

@Composable
fun EulaView(viewModel: EulaViewModel) {
    // Starting at null means the null branch draws an empty screen until the observable first
    // emits.
    val state by viewModel.stateObservable.subscribeAsState(null)

    // Copying the delegated state into a local val lets the Data branch smart cast, which a
    // delegated property cannot do.
    when (val data = state) {
        null -> {}
        EulaViewModel.State.AcceptedTerms -> {}
        is EulaViewModel.State.Data -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the content only the height left after the button row is measured,
            // keeping the buttons on screen.
            data.eulaData.content.toCompose(
                modifier = Modifier.weight(1f),
                onClick = { _, action -> viewModel.handleAction(action) }
            )
            if (data.showButtons) {
                Divider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .zIndex(100f)
                        .padding(CommonSize.default),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons share this weighted modifier, so they split the row equally, or
                    // one button takes the full width if the other is null.
                    val modifier = Modifier
                        .weight(1f)
                        .padding(CommonSize.default)

                    data.eulaData.negativeButton?.toComposeIgnoreAction(
                        modifier = modifier,
                        onClick = { viewModel.onNegativeClicked() }
                    )
                    data.eulaData.positiveButton?.toComposeIgnoreAction(
                        modifier = modifier,
                        onClick = { viewModel.onPositiveClicked() }
                    )
                }
            }
        }
    }
}
