/*
 * Hosts the print onboarding flow as a single page. It records through PrintUtil that the
 * onboarding was shown once the flow completes.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.os.Bundle
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment
import com.brivitra.patientengagement.core.onboarding.OnboardingView
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.PrintUtil

class PrintOnboardingHostFragment : OnboardingHostFragment() {
    companion object {
        fun newInstance(userContext: UserContext): PrintOnboardingHostFragment {
            val fragment = PrintOnboardingHostFragment();
            fragment.arguments = Bundle().apply {
                putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext)
            }
            return fragment
        }
    }

    /**
     * Back is always reported as consumed. When the base host does not handle it, the listener is
     * told onboarding finished with false.
     */
    override fun handleBackPressed(): Boolean {
        if (!super.handleBackPressed()) {
            onboardingListener.onOnboardingFinished(false)
        }
        return true
    }

    /**
     * The shown flag is set after the base completion handling, whatever value
     * onboardingActionCompleted has. The explainer is a workflow of its own (the web page opens it
     * in a new component host), which its end closes.
     */
    override fun onOnboardingComplete(onboardingActionCompleted: Boolean) {
        val host = activity as? IComponentHost
        super.onOnboardingComplete(onboardingActionCompleted)
        PrintUtil.markPrintOnboardingComplete()
        host?.closeComponent(id)
    }

    override fun setUpOnboardingView(onboardingView: OnboardingView) {
        // The only page gets canGoBack false and isLast true, since nothing comes before or after
        // it.
        onboardingView.setAdapterFragmentList(listOf(PrintOnboardingFragment.newInstance(userContext, false, true)))
    }
}
