/*
 * Zero-argument action that, each time it runs, calls the view model's pauseAudio with the context
 * captured at construction.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.content.Context
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import kotlin.jvm.internal.Lambda

internal class PauseAudioAction(
    private val viewModel: MeditationsPlayerViewModel,
    private val context: Context,
) : Lambda<Unit>(0), Function0<Unit> by {
    viewModel.pauseAudio(context)
}
