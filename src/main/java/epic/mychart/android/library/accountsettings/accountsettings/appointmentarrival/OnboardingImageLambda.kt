package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageViewKt
import epic.mychart.android.library.R

internal object OnboardingImageLambda : Function3<Boolean, Composer, Int, Unit> {
    override fun invoke(flag: Boolean, composer: Composer, changed: Int) {
        // Changed bit 0 clear and bit 4 set means the Boolean argument is unchanged, so when the
        // composer allows skipping, the image is not redrawn.
        if ((changed and 17) == 16 && composer.s()) {
            composer.A()
        } else {
            // Trace calls run only while composition tracing is on, and every Q must be paired
            // with the P below.
            if (ComposerKt.H()) {
                ComposerKt.Q(
                    1496350287,
                    changed,
                    -1,
                    "epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.ComposableSingletons\$DisableAppointmentArrivalViewKt.lambda-1.<anonymous> (DisableAppointmentArrivalView.kt:74)"
                )
            }
            BasicHeaderImageViewKt.BasicHeaderImageView(
                R.drawable.appointmentarrival_onboardingimage,
                composer,
                0
            )
            if (ComposerKt.H()) {
                ComposerKt.P()
            }
        }
    }
}
