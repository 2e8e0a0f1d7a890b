/*
 * Forwards each selected background-track index directly to the view model's
 * updateBackgroundTrackSelection through function delegation.
 */
package com.ixlato.lib.meditations.ui.player.view

import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel

internal class BackgroundTrackSelectionReference(viewModel: MeditationsPlayerViewModel) :
    Function1<Int, Unit> by viewModel::updateBackgroundTrackSelection
