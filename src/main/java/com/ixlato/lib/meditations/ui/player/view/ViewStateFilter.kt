/*
 * A predicate that is true only for ViewState instances, so it can filter the view model's State
 * values before casting.
 */
package com.ixlato.lib.meditations.ui.player.view

import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel

internal object ViewStateFilter : (MeditationsPlayerViewModel.State) -> Boolean {
    override fun invoke(it: MeditationsPlayerViewModel.State) =
        it is MeditationsPlayerViewModel.State.ViewState
}
