// Two-factor step for a user with exactly one delivery method (email, text message or authenticator app).
package com.brivitra.patientengagement.authentication.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Reuses the base fragment's layout, arguments and getters, and adds a "deliveryMethod" argument
 * that selects the instruction text. onViewCreated does not call super, so the base class's login
 * exemption binding is replaced here by bindExemptionButton.
 */
class SingleDeliveryTwoFactorFragment : TwoFactorFragment() {

    companion object {
        @JvmStatic
        fun newInstance(userContext: UserContext?, deliveryMethod: TwoFactorDeliveryMethod, twoFactorWorkflow: TwoFactorWorkflow,
                        twoFactorInformation: TwoFactorInformation?): SingleDeliveryTwoFactorFragment =
            SingleDeliveryTwoFactorFragment().apply {
                // The base arguments go in first so that the inherited userContext and
                // twoFactorInformation getters find their keys; the delivery method is stored
                // under "deliveryMethod", which onViewCreated reads.
                arguments = TwoFactorFragment.createArguments(userContext, twoFactorWorkflow, twoFactorInformation).apply {
                    putSerializable("deliveryMethod", deliveryMethod)
                }
            }

        /**
         * An alias that produces the same fragment as newInstance.
         */
        @JvmStatic
        fun getInstance(userContext: UserContext?, deliveryMethod: TwoFactorDeliveryMethod, twoFactorWorkflow: TwoFactorWorkflow,
                        twoFactorInformation: TwoFactorInformation?) =
            newInstance(userContext, deliveryMethod, twoFactorWorkflow, twoFactorInformation)
    }

    private var overlay: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument, a value of another type, or Email all fall through to the email
        // text.
        val instructions = when (arguments?.getSerializable("deliveryMethod") as? TwoFactorDeliveryMethod) {
            TwoFactorDeliveryMethod.SMS -> R.string.wp_two_factor_send_code_sms_button
            TwoFactorDeliveryMethod.TOTP -> R.string.wp_two_factor_get_code_totp_button
            else -> R.string.wp_two_factor_send_code_email_button
        }
        // If the layout has no instructions view, the text is skipped without any error.
        view.findViewById<TextView>(R.id.wp_instructions_text_view)?.setText(instructions)
        TwoFactorExemptionBinder.bindExemptionButton(this, requireContext())
    }

    /** Covers the page with a clickable view so no button takes touches while a request runs. */
    internal fun addOverlay() {
        // Before the view exists, nothing is added, and a second call while an overlay is present
        // adds nothing, so at most one overlay exists.
        val root = view as? ViewGroup ?: return
        if (overlay != null) return
        overlay = View(context).apply { isClickable = true }
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    internal fun removeOverlay() {
        (view as? ViewGroup)?.removeView(overlay ?: return)
        overlay = null
    }
}
