/*
 * Zero-argument action that forwards to the view model's onCloseClick like CloseAction, except the
 * second argument is true.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.content.Context
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import kotlin.jvm.internal.Lambda

internal class CloseActionFlagged(
    private val viewModel: MeditationsPlayerViewModel,
    private val context: Context,
) : Lambda<Unit>(0), Function0<Unit> by {
    viewModel.onCloseClick(context, true)
}
