/*
 * Asks the view model to fetch the featured category and promo.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

internal fun loadFeaturedCategoryAndPromo(viewModel: PageBuilderMeditationsViewModel) {
    viewModel.getFeaturedCategoryAndPromo()
}
