/*
 * Compose form of the story screen: it draws nothing until the state stream emits, then shows
 * formattedHtml in a WebView and passes tapped links to the view model with the story's name and
 * id.
 */
package com.ixlato.lib.library.coffey.ui.story

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import com.ixlato.lib.milton.compose.HtmlWebViewData
import com.ixlato.lib.milton.compose.WebView

@Composable
internal fun LibraryStoryView(
    viewModel: LibraryStoryViewModel,
    storyName: String,
    storyId: String
) {
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return
    WebView(
        dhWebViewData = HtmlWebViewData(state.formattedHtml),
        dhLink = { url ->
            viewModel.onUrlClicked(storyName, storyId, url)
        }
    )
}
