/*
 * Wraps arbitrary composable content in a full-width Box that aligns it vertically centered at the
 * start edge, giving search bar content a consistent placement.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

//region Search bar lambdas

internal class SearchBarContentLambda(private val content: @Composable () -> Unit) : @Composable () -> Unit {
    @Composable
    private fun composeContent() {
        Box(contentAlignment = Alignment.CenterStart, modifier = Modifier.fillMaxWidth()) {
            content()
        }
    }

    @Composable
    override fun invoke() {
        composeContent()
    }
}
