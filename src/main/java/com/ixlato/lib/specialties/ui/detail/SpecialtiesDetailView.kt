/*
 * Renders a specialty detail screen from the view model's RxJava 2 state stream, passing the
 * state's items to a shared list renderer and sending item taps back to the view model.
 */
package com.ixlato.lib.specialties.ui.detail

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.compose.toCompose

@Composable
fun SpecialtiesDetailView(viewModel: SpecialtiesDetailViewModel) {

    val state by viewModel.stateObservable.subscribeAsState(null)

    // Nothing is drawn until the first state arrives, because the subscription starts from null.
    state?.let { presentable ->
        val list = presentable.items
        list.toCompose(
            modifier = Modifier
                .fillMaxSize()
                .backgroundFromCommonColor(
                    presentable.backgroundColor
                ),
            onClick = viewModel::onItemClick,
        )
    }
}
