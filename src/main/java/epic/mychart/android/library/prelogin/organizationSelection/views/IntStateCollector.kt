/*
 * Copies each integer a flow emits into a Compose MutableIntState, so collecting the flow updates
 * whatever reads that state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class IntStateCollector(private val indexState: MutableIntState) : FlowCollector<Int> {
    private fun setCurrentIndex(index: Int) {
        indexState.intValue = index
    }

    override suspend fun emit(value: Int) {
        setCurrentIndex(value)
    }
}
