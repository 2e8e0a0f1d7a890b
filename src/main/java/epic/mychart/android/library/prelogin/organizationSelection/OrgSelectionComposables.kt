package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composable

/**
 * This class is used to control what composables are shown for the main org selection view.
 */
internal object OrgSelectionComposables {


    /**
     * Called when the base content for OrgSelectionActivity is needed.
     */
    val content: @Composable () -> Unit = OrgSelectionContentLambda
}
