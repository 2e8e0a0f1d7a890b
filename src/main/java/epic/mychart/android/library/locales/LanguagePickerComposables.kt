/*
 * Holds one shared lazy-list item body, a fixed-height spacer, and hands out that same lambda from
 * getItemContent on every call, since nothing here reassigns it.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object LanguagePickerComposables {
    // List item that adds 50dp of empty space
    private var itemContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(50.dp))
    }

    fun getItemContent(): @Composable LazyItemScope.() -> Unit {
        return itemContent
    }
}
