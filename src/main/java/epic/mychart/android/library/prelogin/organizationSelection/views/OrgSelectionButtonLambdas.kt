package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Holds the composable lambda used as the bottom app bar content of the org selection button view.
object OrgSelectionButtonLambdas {
    // The bottom app bar has no content.
    val bottomBarLambda: @Composable RowScope.() -> Unit = {
    }
}
