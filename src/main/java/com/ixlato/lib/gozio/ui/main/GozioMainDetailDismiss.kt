/*
 * A no-argument callback that tells the view model the detail view was dismissed.
 */
package com.ixlato.lib.gozio.ui.main

private class GozioMainDetailDismiss(
    private val viewModel: GozioMainViewModel
) : () -> Unit {
    override fun invoke() = viewModel.onDetailViewDismissed()
}
