package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyViewKt
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager

internal object HeaderBodyLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // A value of 2 in the low two bits means no parameter changed, so the header and body can
        // be skipped.
        if ((changed and 3) == 2 && composer.s()) {
            composer.A()
        } else {
            if (ComposerKt.H()) {
                ComposerKt.Q(
                    1087566844,
                    changed,
                    -1,
                    "epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.ComposableSingletons\$DisableAppointmentArrivalViewKt.lambda-2.<anonymous> (DisableAppointmentArrivalView.kt:77)"
                )
            }
            // Each string is read from the Context in the current composition, so a configuration
            // change such as a locale switch is picked up on recomposition.
            val title: String =
                (composer.B(AndroidCompositionLocals_androidKt.g()) as Context)
                    .getString(R.string.wp_account_settings_disable_appointment_arrival_header)
            // The description takes the app name as a format argument, so the string resource must
            // keep a matching placeholder.
            val message: String =
                (composer.B(AndroidCompositionLocals_androidKt.g()) as Context).getString(
                    R.string.wp_account_settings_disable_appointment_arrival_description,
                    MyChartManager.getApplicationName(composer.B(AndroidCompositionLocals_androidKt.g()) as Context)
                )
            BasicBodyViewKt.BasicBodyView(title, message, null, composer, 0, 4)
            if (ComposerKt.H()) {
                ComposerKt.P()
            }
        }
    }
}
