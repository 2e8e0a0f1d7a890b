/*
 * One inbox row: sender, subject, date and snippet in the screen's item style, with an unread dot.
 * A tap opens the message's detail link; swiping the row to the start uncovers the delete button,
 * which sends a MessageMainDeleteAction. toLazyItems turns a page of search results into rows.
 */
package com.ixlato.lib.message.ui.main.model

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.message.MessageAppLink
import com.ixlato.lib.message.api.responses.MessageScreenStyle
import com.ixlato.lib.message.api.responses.MessageSearchResponse
import com.ixlato.lib.message.ui.main.MessageMainDeleteAction
import com.ixlato.lib.message.ui.main.compose.SwipeToDismissPartial
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Parcelable row whose id is never null, because toLazyItems skips hits without one; every look,
 * including the delete button and the unread dot, comes from screenStyle and the texts, each of
 * which may be null.
 */
@Parcelize
data class MessageListItem(
    val id: String,
    val sender: CommonText?,
    val subject: CommonText?,
    val date: CommonText?,
    val snippet: CommonText?,
    val isUnread: Boolean,
    val screenStyle: MessageScreenStyle.Screen?
) : CommonLazyItem {

    /**
     * The row sits inside SwipeToDismissPartial; the back layer gets a width from it and sizes the
     * delete box to exactly that width, while the trailing lambda draws the row itself.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    override fun createComposable(modifier: Modifier, onAction: (CommonAction) -> Unit) {
        // Remembered so the swipe position survives recomposition; it starts at
        // DismissValue.Default, the closed position.
        val dismissState = rememberDismissState()
        // snapTo is a suspend function and click handlers are not coroutines, so the close call
        // needs a scope that lives as long as this row is composed.
        val scope = rememberCoroutineScope()
        SwipeToDismissPartial(
            modifier = modifier,
            dismissState = dismissState,
            behindContent = { width ->
                Box(
                    modifier = Modifier
                        .width(width)
                        .fillMaxHeight()
                        .background(screenStyle?.deleteBackground?.getColorCompose() ?: Color.Red)
                        .clickable {
                            // Closes the row at once with no animation, so it is not left open.
                            // This is only launched here, so the delete action below goes out
                            // before the snap has finished.
                            scope.launch { dismissState.snapTo(DismissValue.Default) }
                            // The delete action carries the id and the subject text, with an empty
                            // string when there is no subject.
                            onAction(MessageMainDeleteAction(id, subject?.value.orEmpty()))
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Icon (24 dp) above text, centred; either one is skipped when the style
                    // leaves it out, because the safe call then never reaches toCompose.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        screenStyle?.deleteIcon?.toCompose(modifier = Modifier.size(24.dp))
                        screenStyle?.deleteText?.toCompose()
                    }
                }
            }
        ) {
            // Every item style lookup below has its own fallback: a white background here and a
            // blue unread dot.
            val itemStyle = screenStyle?.itemStyle
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(itemStyle?.backgroundColor?.getColorCompose() ?: Color.White)
                    .clickable {
                        // Unlike the delete action, the detail link gets the subject value as it
                        // is, which may be null.
                        onAction(CommonActionInternalAppLink.push(MessageAppLink.detail(id, subject?.value)))
                    }
                    .padding(CommonSize.large),
                verticalAlignment = Alignment.Top
            ) {
                // The dot always takes its 8 dp and the spacing around it, and is only made
                // transparent when the message is read, so read and unread rows start their text
                // at the same x.
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp, end = CommonSize.default)
                        .size(8.dp)
                        .background(
                            if (isUnread) itemStyle?.unreadIndicatorColor?.getColorCompose() ?: Color.Blue else Color.Transparent,
                            CircleShape
                        )
                )
                // weight(1f) gives the text column all the width left over after the dot; the
                // lines are 2 dp apart.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The sender takes the free width and pushes the date to the end of the
                        // line; the date keeps its natural width.
                        sender?.toCompose(modifier = Modifier.weight(1f))
                        date?.toCompose()
                    }
                    // Subject and snippet each take a full line below the sender row.
                    subject?.toCompose()
                    snippet?.toCompose()
                }
            }
        }
    }
}

/**
 * One row per search hit that has an id, each text in the style the screen gives its part.
 */
fun MessageSearchResponse.toLazyItems(style: MessageScreenStyle.Screen?): List<CommonLazyItem> =
    data.orEmpty().mapNotNull { message ->
        message.id?.let { id ->
            MessageListItem(
                id = id,
                sender = CommonText(message.sender, style?.itemStyle?.sender),
                subject = CommonText(message.subject, style?.itemStyle?.subject),
                date = CommonText(message.date, style?.itemStyle?.date),
                snippet = CommonText(message.snippet, style?.itemStyle?.snippet),
                isUnread = message.isUnread,
                screenStyle = style
            )
        }
    }
