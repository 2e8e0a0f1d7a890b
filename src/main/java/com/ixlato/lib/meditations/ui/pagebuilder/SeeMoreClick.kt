/*
 * Returns a click lambda; the view model hears of See More only when it runs.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

internal fun seeMoreClick(viewModel: PageBuilderMeditationsViewModel) = {
    viewModel.onSeeMoreClicked()
}
