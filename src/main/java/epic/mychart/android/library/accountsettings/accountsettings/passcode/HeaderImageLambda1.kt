package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.m
import androidx.compose.runtime.p
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import epic.mychart.android.library.R

/**
 * Draws the passcode workflow header image; the Boolean argument is not read.
 */
internal object HeaderImageLambda1 : (Boolean, m, Int) -> Unit {
    override fun invoke(enabled: Boolean, composer: m, changed: Int) {
        // Skips the work when nothing changed and the composer allows skipping.
        if ((changed and 0b0001_0001) == 0b0001_0000 && composer.s()) {
            composer.A()
        } else {
            // Tracing start and end must stay paired within the same branch.
            if (p.H()) {
                p.Q(-76495598, changed, -1, "epic.mychart.android.library.accountsettings.accountsettings.passcode.ComposableSingletons\$PasscodeCapturedWorkflowViewKt.lambda-1.<anonymous> (PasscodeCapturedWorkflowView.kt:147)")
            }
            BasicHeaderImageView(
                R.drawable.wp_passcode_captured_workflow,
                composer,
                0
            )
            if (p.H()) {
                p.P()
            }
        }
    }
}
