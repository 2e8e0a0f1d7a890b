/*
 * Draws one icon card as a full-size clickable column, with the card's optional icon above its
 * optional title. Unless the changed flags let it skip, it wraps the layout in trace events. A tap
 * reports the card's commonAction through a remembered IconCardClickLambda that wraps onClick.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

internal class IconCardContent(
    private val dataObject: IconCards.DataObject,
    private val onClick: (CommonAction) -> Unit,
    private val dirty: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed mask shows no relevant input change and the composer allows skipping,
        // the card is not emitted again and no trace is started.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1363027703,
                    changed,
                    -1,
                    "com.ixlato.lib.pagebuilder.api.response.cards.IconCards.IconCardView.<anonymous>.<anonymous> (IconCards.kt:159)",
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableAction(
                        action = dataObject.commonAction,
                        onClick = remember(onClick) { IconCardClickLambda(onClick) },
                    ),
                horizontalAlignment = Alignment.Start,
            ) {
                // When both are present, the icon takes two thirds of the height and the title one
                // third, by weights 2 and 1. A null icon or title is simply not drawn.
                dataObject.icon?.toCompose(
                    modifier = Modifier
                        .padding(CommonSize.default)
                        .weight(2f),
                    placeholder = {},
                )

                dataObject.title?.toCompose(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = CommonSize.default),
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
