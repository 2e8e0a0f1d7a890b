package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.content.Context
import androidx.compose.runtime.m
import androidx.compose.runtime.p
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import epic.mychart.android.library.R

/**
 * Shows the manage passcode title and description.
 */
internal object ManagePasscodeLambda : (m, Int) -> Unit {
    override fun invoke(composer: m, changed: Int) {
        // This lambda has no parameters, so only the low two flag bits decide whether it can skip.
        if ((changed and 0b0011) == 0b0010 && composer.s()) {
            composer.A()
        } else {
            if (p.H()) {
                p.Q(-1097615370, changed, -1, "epic.mychart.android.library.accountsettings.accountsettings.passcode.ComposableSingletons\$PasscodeCapturedWorkflowViewKt.lambda-3.<anonymous> (PasscodeCapturedWorkflowView.kt:213)")
            }
            // Both strings are read from the composition's Context, so they follow its locale.
            val context = composer.B(AndroidCompositionLocals_androidKt.g()) as Context
            val title = context.getString(R.string.wp_account_settings_manage_passcode)
            val body = (composer.B(AndroidCompositionLocals_androidKt.g()) as Context).getString(R.string.wp_account_settings_manage_passcode_description)
            BasicBodyView(title, body, null, composer, 0, 4)
            if (p.H()) {
                p.P()
            }
        }
    }
}
