/*
 * Draws the trailing actions of the organization search field: a clear button, shown only when the
 * shared search term is not blank, and a microphone button that starts voice input through the
 * supplied result launcher. Both buttons work on the search term held in OrgSelectionActivity's
 * shared state, so clearing it here hides the clear button once the Row composes again. The
 * context supplies the icons' accessibility strings and is handed to voice input along with the
 * launcher.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R as CoreR
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class SearchActionsLambda(
    private val context: Context,
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : @Composable () -> Unit {
    private fun clearSearchText() {
        // Setting the term to an empty string makes the blank check below false, which removes the
        // clear button.
        OrgSelectionActivity.getSharedState().searchTerm.value = ""
    }

    private fun runHelperAction(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
        startVoiceToText(context, launcher)
    }

    @Composable
    private fun composeSearchActions() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // StringUtils.isBlank decides visibility; when it reports the term as blank, only the
            // microphone button is drawn.
            if (!StringUtils.isBlank(OrgSelectionActivity.getSharedState().searchTerm.value)) {
                IconButton(
                    modifier = Modifier.padding(horizontal = 15.dp),
                    onClick = ::clearSearchText
                ) {
                    Icon(
                        painterResource(id = R.drawable.wp_icon_cancel),
                        contentDescription = context.getString(R.string.wp_org_selection_clear_search_content_description),
                        modifier = Modifier.size(28.dp)
                    )
                }
            }

            // The microphone button sits outside the condition, so voice input is offered whether
            // or not a term has been entered.
            IconButton(
                onClick = { runHelperAction(speechLauncher) }
            ) {
                Icon(
                    painter = painterResource(id = CoreR.drawable.microphone_icon),
                    contentDescription = context.getString(R.string.wp_org_selection_voice_to_text_content_description),
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }

    @Composable
    override fun invoke() {
        composeSearchActions()
    }
}
