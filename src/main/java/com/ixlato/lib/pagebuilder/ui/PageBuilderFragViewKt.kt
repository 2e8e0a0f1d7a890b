/*
 * Renders a page builder screen from the view model's RxJava state stream, which stays subscribed
 * while the composable is in composition. Nothing is drawn until the first state arrives.
 * Auto-scroll completion and action clicks go back to the view model, and flow requests go to the
 * caller's onFlow.
 */
package com.ixlato.lib.pagebuilder.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.compose.PageBuilderPageView

@Composable
fun PageBuilderFragView(
  onFlow: (Mvvm.Flow) -> Unit, viewModel: PageBuilderViewModel
) {
  // The initial null keeps the let below from rendering until a state is emitted.
  val state by viewModel.stateObservable.subscribeAsState(null)

  state?.let { pageState ->
    PageBuilderPageView(
      modifier = Modifier.fillMaxSize(),
      pageBuilderPage = pageState.page,
      onFlow = onFlow,
      autoScrollIndex = pageState.autoScrollIndex,
      onFinishAutoScroll = { viewModel.onFinishAutoScroll() },
      childOnClick = { action: CommonAction,
                   property: PageProperty,
                   event: DhTracker.Event? ->
        viewModel.onActionClicked(action, property, event)
      }
    )
  }
}
