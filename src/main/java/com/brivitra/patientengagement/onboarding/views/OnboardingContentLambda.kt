package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.m
import androidx.compose.runtime.p

private class OnboardingContentLambda(private val view: OrgTermsConditionsView) : Function2<m, Int, Unit> {
    fun drawContent(composer: m, changed: Int) {
        // Skips when nothing changed and the composer is skipping.
        if((changed and 0x3) == 0x2 && composer.s()) {
            composer.A()
        }
        else {
            if(p.H()) p.Q(830551659, changed, -1, "com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView.onCreate.<anonymous>.<anonymous> (OrgTermsConditionsView.kt:173)")
            // Renders the root compose view for this view.
            OrgTermsConditionsView.renderComposeViewStatic(view, composer, 0)
            if(p.H()) p.P()
        }
    }

    override fun invoke(composer: m, changed: Int) {
        drawContent(composer, changed)
    }
}
