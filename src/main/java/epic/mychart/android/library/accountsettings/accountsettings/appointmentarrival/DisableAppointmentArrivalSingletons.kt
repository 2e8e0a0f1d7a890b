package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.c

/**
 * Holds the two content lambdas that capture nothing, so every composition reuses the same
 * instances instead of allocating new ones.
 */
object DisableAppointmentArrivalSingletons {
    @JvmField
    internal var onboardingImageLambda: Function3<Boolean, Composer, Int, Unit> =
        c.c(
            1496350287, false,
            OnboardingImageLambda
        )

    /**
     * The key passed here must match the key HeaderBodyLambda reports to the composition tracer,
     * 1087566844.
     */
    @JvmField
    internal var bodyLambda: Function2<Composer, Int, Unit> =
        c.c(
            1087566844, false,
            HeaderBodyLambda
        )

    fun getOnboardingImageLambda(): Function3<Boolean, Composer, Int, Unit> {
        return onboardingImageLambda
    }

    fun getBodyLambda(): Function2<Composer, Int, Unit> {
        return bodyLambda
    }
}
