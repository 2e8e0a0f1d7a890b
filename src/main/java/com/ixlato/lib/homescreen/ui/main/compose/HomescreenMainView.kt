/*
 * Renders the home screen from the view model's RxJava state stream. It shows an optional
 * app-start popup, then picks between a fixed sectioned layout and a page-builder layout. Both
 * layouts are hidden while the initial screen shows, clicks and dismissals go back to the view
 * model, and navigation leaves through onFlow.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel
import com.ixlato.lib.mvvm.Mvvm

@Composable
fun HomescreenMainView(
    onFlow: (Mvvm.Flow) -> Unit,
    viewModel: HomescreenMainViewModel
) {

    // Starting from null means nothing renders until the observable first emits.
    val state = viewModel.stateObservable.subscribeAsState(null).value
    if(state == null){
        return
    }

    state.appStartPopup?.let {
        it.createComposable(
            onFlow = onFlow,
            onClick = viewModel::onHomeItemClicked,
            onAppStartPopupDismissed = viewModel::onAppPopupDismissed
        )
    }

    // Content stays invisible while the initial screen is showing
    val alpha = remember (state.initialScreenState) {
        // Keyed on initialScreenState, so it recomputes only when that changes: Showing gives 0,
        // anything else 1, keeping content composed but invisible.
        if(state.initialScreenState == HomescreenMainViewModel.InitialScreenState.Showing) 0f else 1f
    }

    val content = state.content

    // Content variants other than Data and PageBuilder compose nothing.
    when (content) {
        is HomescreenMainViewModel.State.HomescreenContent.Data -> {
            HomeScreenView(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(alpha),
                viewModel = viewModel,
                alert = state.emergencyAlert,
                heroSection = content.data.scrollingSection ,
                gridSection = content.data.gridSection,
                bottomSection = content.data.bottomSection,
            )        }
        is HomescreenMainViewModel.State.HomescreenContent.PageBuilder -> {
            // Unlike the sectioned layout, which only fills width, this fills the whole size.
            HomePageBuilderView(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(alpha),
                onFlow = onFlow,
                viewModel = viewModel,
                response = state.emergencyAlert,
                page = content.page,
            )
        }
        else -> {}
    }


}
