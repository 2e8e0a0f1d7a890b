// The organization selection screen's main content: a card for each search result, or a button to look for organizations nearby while there are none.
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.resourceText
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Reads the search results from the activity's shared state on each composition: with none it
 * shows a centered button that calls onUseLocationClick, otherwise a scrolling list with one card
 * per result and one more item at the end.
 */
@Composable
fun OrgSelectionContent(onUseLocationClick: () -> Unit) {
    val results = OrgSelectionActivity.getSharedState().organizationSearchResultList
    if (results.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            TextButton(onClick = onUseLocationClick) {
                resourceText(resId = R.string.wp_org_selection_nearby_orgs_button_text)
            }
        }
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Each result's object is cast to WebServer, so every entry must hold one or the cast
        // throws.
        items(results) { result ->
            OrgSelectionCard(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                webServer = result.getResultObject() as WebServer,
                searchResult = result
            )
        }
        // Added after all the cards, so it is the last row of the list.
        item(content = OrgSelectionContentLambdas.contentItemLambda)
    }
}
