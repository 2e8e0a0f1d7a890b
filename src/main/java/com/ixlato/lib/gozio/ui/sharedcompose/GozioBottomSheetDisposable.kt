/*
 * A disposable-effect result whose dispose does nothing, so no cleanup runs.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.runtime.DisposableEffectResult

private class GozioBottomSheetDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
