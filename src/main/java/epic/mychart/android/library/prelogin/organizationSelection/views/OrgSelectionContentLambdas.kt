package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Holds the composable lambda used as a spacer item in the org selection content list.
object OrgSelectionContentLambdas {
    /**
     * The spacer carries 8dp of padding on every side, so the gap it adds is 16dp tall, not 8dp.
     */
    val contentItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(8.dp))
    }
}
