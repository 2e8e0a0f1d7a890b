/*
 * Parcelable lazy-list entry for one library result, rendered by handing its name, ids and click
 * callback to LibraryResultView.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

import kotlinx.parcelize.Parcelize

/**
 * Both ids default to null; LibraryResultView decides which one, if any, drives the click.
 */
@Parcelize
data class LibraryResultItem(
    val name: String,
    val topicId: String? = null,
    val storyId: String? = null
) : CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) =
        LibraryResultView(modifier, name, topicId, storyId, onClick)
}
