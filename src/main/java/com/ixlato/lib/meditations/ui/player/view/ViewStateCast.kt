/*
 * Downcasts a view model State to ViewState. Any other subtype throws ClassCastException, so apply
 * it only to values that ViewStateFilter has accepted.
 */
package com.ixlato.lib.meditations.ui.player.view

import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel

internal object ViewStateCast : (MeditationsPlayerViewModel.State) -> MeditationsPlayerViewModel.State.ViewState {
    override fun invoke(it: MeditationsPlayerViewModel.State) =
        it as MeditationsPlayerViewModel.State.ViewState
}
