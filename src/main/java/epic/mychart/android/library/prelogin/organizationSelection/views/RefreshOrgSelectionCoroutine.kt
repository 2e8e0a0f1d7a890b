package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the shared style presenter's refresh inside the given coroutine scope; the scope itself is
 * not otherwise used.
 */
internal class RefreshOrgSelectionCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        p1.run {
            OrgSelectionActivity.getSharedState().refreshSearchResults()
        }
    }
}
