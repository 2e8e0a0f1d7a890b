/*
 * Shows a full-screen overlay with a 60% black scrim, reading shared state from
 * OrgSelectionActivity each time it composes. A tap anywhere on the scrim sets the shared
 * showBottomSheet value to false. The progress spinner shows only while the shared organization
 * list has no entries, and it is tinted with the store's branded tint colour.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.invisibleToUser
import com.brivitra.patientengagement.core.session.IPETheme
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * A dimmed overlay; tapping it clears the activity's loading flag.
 * A spinner is shown while the list is empty.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OrgSelectionOverlay() {
    // Passing null as the indication removes the ripple, so a tap on the scrim gives no visual
    // feedback.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = { OrgSelectionActivity.getSharedState().showBottomSheet.value = false }
            )
            .semantics {
                // Hides the scrim from accessibility services, so screen readers do not announce
                // it.
                invisibleToUser()
            },
        contentAlignment = Alignment.Center
    ) {
        // When the list has entries, only the bare scrim is drawn.
        if (OrgSelectionActivity.getSharedState().organizationList.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The tint is looked up through the current Compose context.
                CircularProgressIndicator(
                    color = Color(
                        OrgSelectionActivity.getSharedStore().getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    )
                )
            }
        }
    }
}
