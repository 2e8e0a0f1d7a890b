package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.homepage.R

/**
 * Intermediate view that will handle handing off between the onboarding view for HomePage and another onboarding view.
 */
internal class HomePageOnboardingIntermediateView : RelativeLayout, IOnboardingListener {

    private var userContext: UserContext? = null
    private var listener: IOnboardingListener? = null
    private var componentHost: IComponentHost? = null

    /**
     * Only the XML-inflation constructor exists, so this view must be declared in a layout; the
     * host is taken from the inflating context.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setComponentHost(context)
    }

    private fun setComponentHost(context: Context) {
        // If the context is not an IComponentHost, componentHost stays null and the onboarding
        // fragment cannot show the welcome video.
        if(context is IComponentHost) {
            componentHost = context
        }
    }

    /**
     * Requires showOnboarding to have run first: listener is force-unwrapped below and throws if
     * it was never set.
     */
    override fun onOnboardingComplete(onboardingActionCompleted: Boolean) {

        // destroy the fragment
        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        // The fragment may already be gone, so removal is skipped when nothing occupies the
        // container.
        val fragment = fragmentManager.findFragmentById(R.id.wp_hmp_onboarding_fragment)
        if(fragment != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(fragment).commit()
        }

        // trigger parent onboarding complete callback
        listener!!.onOnboardingComplete(onboardingActionCompleted)
    }

    /**
     * Show the onboarding view with the provided UserContext.
     * @param userContext [UserContext]
     */
    fun showOnboarding(userContext: UserContext?, listener: IOnboardingListener?) {
        // Stored here so onOnboardingComplete can forward the result to this same listener.
        this.userContext = userContext
        this.listener = listener

        // create and initialize the fragment
        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        val onboardingFragment = HomePageOnboardingView()
        // Must run before the transaction so the fragment has its user context and listener when
        // onCreateView loads steps.
        onboardingFragment.initialize(this.userContext, this, componentHost)

        // add the fragment to the fragment manager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.wp_hmp_onboarding_fragment, onboardingFragment)
        fragmentTransaction.commit()
    }
}
