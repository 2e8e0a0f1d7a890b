/*
 * Passes each Bitmap it receives straight to the view model's getThemeColor through function
 * delegation.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.graphics.Bitmap
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel

internal class ThemeColorReference(viewModel: MeditationsPlayerViewModel) :
    Function1<Bitmap, Unit> by viewModel::getThemeColor
