/*
 * Renders a graphic-text card group as a top-aligned column with an optional top section, then a
 * horizontally scrolling row of child cards, then an optional bottom section. Before the row is
 * built, the child cards pass through the PageBuilderProvider's unreachable-MyChart filter. That
 * provider comes from the Koin root scope, and the filter result is exposed as derived State for
 * the row's item builder. The one childOnClick callback goes, together with the cards object, to
 * the top, bottom and child click builders.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.pagebuilder.PageBuilderProvider

import org.koin.core.context.GlobalContext

private class GraphicTextCardsToComposeLambda(
    private val modifier: Modifier,
    private val cards: GraphicTextCards,
    private val childOnClick: (action: CommonAction, property: PageProperty, event: DhTracker.Event?) -> Unit,
) {
    @Composable
    fun invoke(boxScope: BoxScope) {
        Column(
            modifier = modifier.commonPadding(cards.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            cards.topSection?.let {
                toCompose(
                    it,
                    Modifier.fillMaxWidth(),
                    toComposeTopSectionClick(childOnClick, cards),
                )
            }

            val data = cards.data
            // The root scope comes from Koin's global context, which must already be started, or
            // this call fails during composition.
            val rootScope = GlobalContext.get().scopeRegistry.rootScope
            // remember keeps the first resolved provider across recompositions, so the scope
            // lookup for it runs once per entry into composition.
            val pageBuilderProvider = remember {
                rootScope.get<PageBuilderProvider>()
            }
            // The list is filtered only when the state's value is read, because reading it runs
            // FilteredChildrenState against the current data.
            val state: State<List<GraphicTextCards.DataObject>> =
                derivedStateOf(FilteredChildrenState(pageBuilderProvider, data))
            // Card spacing falls back to 8 when card_spacing is null: null gives 8.dp and 12 gives
            // 12.dp.
            LazyRow(
                contentPadding = PaddingValues(CommonSize.default),
                horizontalArrangement = Arrangement.spacedBy((cards.card_spacing ?: 8).dp),
                content = state.toComposeItems(cards, childOnClick),
            )

            // Drawn after the row only when bottomSection is non-null; otherwise the column ends
            // with the row.
            cards.bottomSection?.let {
                toCompose(
                    it,
                    Modifier.fillMaxWidth(),
                    toComposeBottomSectionClick(childOnClick, cards),
                )
            }
        }
    }
}
