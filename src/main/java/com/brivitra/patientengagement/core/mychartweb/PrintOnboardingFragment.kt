/*
 * A single onboarding page whose title, description, confirm text and image all come from print
 * onboarding resources. Argument handling and layout are left to OnboardingPageFragment.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment
import com.brivitra.patientengagement.core.session.UserContext

class PrintOnboardingFragment : OnboardingPageFragment() {

    companion object {
        /**
         * Stores userContext, canGoBack and isLast in the fragment arguments through the base
         * class's createArguments.
         */
        fun newInstance(userContext: UserContext?, canGoBack: Boolean, isLast: Boolean): PrintOnboardingFragment {
            val fragment = PrintOnboardingFragment()
            fragment.arguments = OnboardingPageFragment.createArguments(userContext, canGoBack, isLast)
            return fragment
        }
    }

    override fun getTitleText(): String  = getString(R.string.wp_print_onboarding_title)

    /**
     * The description string is formatted with the label of the print menu option.
     */
    override fun getDescriptionText(): String = getString(R.string.wp_print_onboarding_description, getString(R.string.wp_menu_print_option))

    override fun getConfirmButtonText(): String = getString(R.string.wp_print_onboarding_confirm_text)

    /**
     * The !! throws if the drawable resource cannot be loaded.
     */
    override fun getImageDrawable(): Drawable = ResourcesCompat.getDrawable(resources, R.drawable.print_onboarding_image_android, null)!!
}
