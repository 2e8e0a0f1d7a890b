/*
 * Renders a vertical stack of bottom link buttons, converting each CommonButton to its Compose
 * form with toCompose and sending every click, with its action, to the caller's single callback.
 */
package com.ixlato.lib.login.ui.transition.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun BottomLinksSection(
    bottomLinksSection: List<CommonButton>,
    onBottomLinkButtonClick: (CommonButton, CommonAction) -> Unit
) {
    // Items are spaced by CommonSize.default and aligned to the start; an empty list yields a
    // Column with no children.
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonSize.default),
        horizontalAlignment = Alignment.Start
    ) {
        // Buttons appear in list order, each at full width.
        bottomLinksSection.forEach { commonButton ->
            commonButton.toCompose(
                modifier = Modifier.fillMaxWidth(),
                onClick = onBottomLinkButtonClick
            )
        }
    }
}
