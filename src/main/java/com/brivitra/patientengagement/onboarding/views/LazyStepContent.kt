package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.c
import androidx.compose.runtime.m
import androidx.compose.runtime.p

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDot

private class LazyStepContent(
    private val steps: List<*>
) : Function4<c, Int, m, Int, Unit> {

    fun drawItem(scope: c, index: Int, composer: m, changed: Int) {
        var dirty = changed
        // Bits 0 to 2 hold the change state of scope; when unset, the composer is asked and 4
        // (changed) or 2 (same) is recorded.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.S(scope)) 4 else 2)
        }

        // Bits 4 to 6 do the same for index, giving 32 or 16.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.i(index)) 32 else 16)
        }

        // 146 means both arguments are known unchanged, so drawing is skipped only when the
        // composer also allows skipping.
        if ((dirty and 0x93) == 146 && composer.s()) {
            composer.A()
        } else {
            if (p.H()) {
                p.Q(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }

            // Items are assumed to be MidLoginOnboardingStep; any other type throws a
            // ClassCastException.
            val step = steps[index] as IOnboardingComponentAPI.MidLoginOnboardingStep
            composer.T(269087406)
            // Only the ORG_TERMS_CONDITIONS step gets a true flag, marking it as the current dot
            // among the steps.
            ProgressDot(
                step.ordinal == IOnboardingComponentAPI.MidLoginOnboardingStep.ORG_TERMS_CONDITIONS.ordinal,
                composer,
                0
            )
            composer.J()

            if (p.H()) {
                p.P()
            }
        }
    }

    override fun invoke(p1: c, p2: Int, p3: m, p4: Int) {
        drawItem(p1, p2, p3, p4)
    }
}
