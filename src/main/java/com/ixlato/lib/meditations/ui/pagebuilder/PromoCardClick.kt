/*
 * Returns a click lambda that parses the promo link, reads a category id from it and passes that
 * id to the view model.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import android.net.Uri
import com.ixlato.lib.meditations.categoryId

/**
 * With no promo content or link, the click does nothing.
 */
internal fun promoCardClick(state: PageBuilderMeditationsViewModel.State, viewModel: PageBuilderMeditationsViewModel) = {
    state.promoCardContent?.link?.let {
        Uri.parse(it)?.also { link ->
            val catId = link.categoryId
            viewModel.onPromoCardClicked(catId)
        }
    }
    Unit
}
