/*
 * Wraps the org selection screen in a Box whose padding follows window insets. A remembered
 * padding state starts at zero on all sides. The inset helper from SystemBarsUtils gets the
 * current view and density and a callback that writes each padding value it reports into that
 * state. Writing the state triggers recomposition, and `.padding(padding)` then applies the new
 * value to the Box.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionView

/**
 * Base composable used within OrgSelectionComposables for the main content of OrgSelectionActivity.
 */
internal val OrgSelectionContentLambda: @Composable () -> Unit = {

    /**
     * The padding values to be applied to this View.
     */
    var padding by remember { mutableStateOf(PaddingValues(0.dp)) }

    val view = LocalView.current
    val density = LocalDensity.current
    Box(modifier = with(SystemBarsUtils) {
        // The callback is wrapped in `remember` so the same lambda instance is kept across
        // recompositions. Only the left, right and bottom flags are passed here.
        Modifier.addCustomWindowInsetPadding(
            view = view,
            density = density,
            addLeftPadding = true,
            addRightPadding = true,
            addBottomPadding = true,
            onPaddingChange = remember { { newPadding: PaddingValues -> padding = newPadding } }
        )
    }.padding(padding)) {
        // Sits inside the padded Box, so it is inset by whatever padding the callback last stored,
        // which is zero before the first report.
        OrgSelectionView() // Inner content
    }
}
