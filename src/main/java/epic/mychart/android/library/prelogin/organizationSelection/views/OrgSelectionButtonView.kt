// The organization selection screen's bottom bar: once a card is checked, its Done button adds the checked organizations to the saved list.
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

@Composable
fun OrgSelectionButtonView(onDoneClick: () -> Unit) {
    // Nothing to commit until a card is checked.
    if (OrgSelectionActivity.getSharedState().organizationsToAdd.isEmpty()) return
    Box(contentAlignment = Alignment.Center) {
        BottomAppBar(content = OrgSelectionButtonLambdas.bottomBarLambda)
        Button(onClick = onDoneClick) {
            Text(text = stringResource(R.string.wp_generic_done))
        }
    }
}
