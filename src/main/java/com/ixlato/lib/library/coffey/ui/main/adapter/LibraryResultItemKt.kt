/*
 * Renders one library result row: chooses a topic or story action from the ids, attaches it
 * through clickableAction, and shows the name in default normal type inside large padding.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.library.coffey.ui.main.LibraryMainActions
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography

@Composable
fun LibraryResultView(
    modifier: Modifier,
    name: String,
    topicId: String?,
    storyId: String?,
    onClick: (CommonAction) -> Unit
) {
    // A topic takes precedence over a story; without either the item is not clickable
    val action = when {
        // isNullOrEmpty treats an empty string like null, so topicId "" with storyId "s1" yields a
        // story action.
        topicId.isNullOrEmpty() -> {
            when {
                // With no usable id the action stays null, so action?.action passes null to
                // clickableAction.
                storyId.isNullOrEmpty() -> null
                else -> LibraryMainActions.LibraryStoryAction(
                    storyId,
                    name,
                    false
                )
            }
        }
        else -> LibraryMainActions.LibraryTopicAction(topicId, name)
    }

    // The click modifier comes before the padding, so taps on the padded area also reach it.
    Box(
        modifier = modifier
            .clickableAction(action?.action, onClick = onClick)
            .padding(CommonSize.large),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = name,
            style = CommonTypography.default.normal
        )
    }
}
