package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState

/**
 * Pushes padding reported by a child into shared state so other composables can read the latest
 * value.
 */
internal class PaddingUpdateLambda(private val paddingState: MutableState<PaddingValues>) : (PaddingValues) -> Unit {
    private fun updatePadding(newPadding: PaddingValues) {
        paddingState.setPaddingState(newPadding)
    }

    override fun invoke(p1: PaddingValues) {
        updatePadding(p1)
    }
}
