/*
 * Renders a bottom highlight style with Compose: a divider on top, then a padded area filled with
 * the background color, or transparent when none is set, showing the title above the button.
 * Button taps pass straight to the caller's onClick with the button and its action.
 */
package com.ixlato.lib.milton.common.highlight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun CommonBottomHighlightStyle.toComposable(
    modifier: Modifier,
    onClick: (button: CommonButton, action: CommonAction) -> Unit,
) {
    // Arrangement.Bottom pushes the divider and box to the bottom when the caller's modifier gives
    // the column extra height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom
    ) {
        Divider()
        // Inner Box for background color while keeping the divider at default
        Box(
            modifier = Modifier.background(backgroundColor?.getColorCompose() ?: Color.Transparent)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(CommonSize.large),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null title or button is skipped without leaving space, and the title's bottom
                // padding is its only gap from the button.
                title?.toCompose(modifier = Modifier.padding(bottom = CommonSize.default))
                button?.toCompose(modifier = Modifier.fillMaxWidth(), onClick = onClick)
            }
        }
    }
}
