/*
 * Holds one shared composable lambda over a BoxWithConstraintsScope that draws nothing, built once
 * and reused by every caller that reads it.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object OnboardingWelcomeSingletons {
    val boxContent: (BoxWithConstraintsScope, Composer, Int) -> Any? =
        composableLambdaInstance(-902324251, false) { _: BoxWithConstraintsScope, _: Composer, _: Int -> }
}
