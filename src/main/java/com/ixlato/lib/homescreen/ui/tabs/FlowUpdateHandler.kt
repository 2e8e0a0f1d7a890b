/*
 * Adapts BaseHomescreenTabsActivity.onFlowUpdated into a Function1 and forwards each Mvvm.Flow
 * unchanged to the held activity.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.mvvm.Mvvm

internal class FlowUpdateHandler(private val activity: BaseHomescreenTabsActivity) : Function1<Mvvm.Flow, Unit> {
  override fun invoke(flow: Mvvm.Flow) {
    activity.onFlowUpdated(flow)
  }
}
