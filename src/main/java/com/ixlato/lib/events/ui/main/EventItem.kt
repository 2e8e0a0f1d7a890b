/*
 * Renders one event as a clickable card in a lazy list. EventItem is a parcelable row model that
 * implements CommonLazyItem, so the list calls createComposable, which hands the item and its own
 * style to EventItemView. Tapping the card builds a push to the event's detail app link from id
 * and name and gives that action to the caller's onClick. Each text field is drawn only when it is
 * non-empty, each with its own text style taken from EventItemStyle.
 */
package com.ixlato.lib.events.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.events.EventsAppLink
import com.ixlato.lib.events.api.responses.EventItemStyle
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

// Action that opens the detail screen of this event.
fun EventItem.toAction(): CommonAction =
    CommonActionInternalAppLink.push(
        EventsAppLink.detail(
            id,
            name,
        ),
    )

/**
 * Parcelize generates the Parcelable code from the constructor properties, so every property,
 * style included, must be a type Parcelize can write.
 */
@Parcelize
data class EventItem(
    val id: String,
    val location: String,
    val name: String,
    val dateTime: String,
    val description: String,
    val status: String,
    val style: EventItemStyle,
) : CommonLazyItem {
    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit,
    ) {
        // Passes the item's own style, so the styling comes with each row's data and not from the
        // list.
        EventItemView(
            modifier = modifier,
            item = this,
            style = style,
            onClick = onClick,
        )
    }
}

@Composable
fun EventItemView(
    modifier: Modifier,
    item: EventItem,
    style: EventItemStyle,
    onClick: (CommonAction) -> Unit,
) {
    // The whole card, padding included, is the click target, and the detail action is rebuilt from
    // id and name on each recomposition.
    Box(
        modifier = modifier.clickableAction(item.toAction(), onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        all = CommonSize.large,
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty string drops the Text entirely, so no blank line is left behind; the test
            // tag is the shown text, so two rows with the same name share a tag.
            if (item.name.isNotEmpty()) {
                Text(
                    text = item.name,
                    style = style.name.toStyle(),
                    modifier = Modifier.addSemanticsTestTag(id = item.name),
                )
            }
            if (item.location.isNotEmpty()) {
                Text(
                    text = item.location,
                    style = style.location.toStyle(),
                    modifier = Modifier.addSemanticsTestTag(id = item.location),
                )
            }
            if (item.dateTime.isNotEmpty()) {
                Text(
                    text = item.dateTime,
                    style = style.dateTime.toStyle(),
                    modifier = Modifier.addSemanticsTestTag(id = item.dateTime),
                )
            }
            // Only the description is capped, at two lines with an ellipsis, and it is set apart
            // from the lines above by small top padding.
            if (item.description.isNotEmpty()) {
                Text(
                    text = item.description,
                    style = style.description.toStyle(),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier =
                        Modifier
                            .padding(top = CommonSize.small)
                            .addSemanticsTestTag(id = item.description),
                )
            }
            // Status always gets the larger default top gap, even when no description is shown
            // above it.
            if (item.status.isNotEmpty()) {
                Text(
                    text = item.status,
                    style = style.status.toStyle(),
                    modifier =
                        Modifier
                            .padding(top = CommonSize.default)
                            .addSemanticsTestTag(id = item.status),
                )
            }
        }
    }
}
