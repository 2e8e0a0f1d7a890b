/*
 * Draws a full-width primary button labelled with the start-button string resource. The click
 * handler wraps onStartClick and is remembered keyed on it, so recomposition reuses the same
 * handler until a different callback arrives.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.meditations.R
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.PrimarySolidButton

@Composable
internal fun StartButtonItem(
    onStartClick: () -> Unit
) {
    PrimarySolidButton(
        modifier = Modifier.fillMaxWidth(),
        text = CommonText(stringResource(R.string.meditations_start_button_text)),
        onClick = remember(onStartClick) {
            InterstitialStartAction(onStartClick)
        }
    )
}
