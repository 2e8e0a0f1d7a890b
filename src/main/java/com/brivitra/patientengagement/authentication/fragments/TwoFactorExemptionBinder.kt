package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Wires the exemption button for the code-entry, setup and login two factor fragments.
 */
object TwoFactorExemptionBinder {
    fun bindExemptionButton(fragment: SingleDeliveryTwoFactorFragment, context: Context) {
        val exemptionButton: TwoFactorExemptionButton = fragment.exemptionButton
        // The button is shown only when bypass exemption is explicitly allowed; null information
        // hides it.
        val show = fragment.twoFactorInformation?.allowBypassExemption == true
        exemptionButton.visibility = if (show) View.VISIBLE else View.GONE
        exemptionButton.setOnClickListener { onCodeExemptionClick(fragment, context, it) }
    }

    // Scope bound to the process lifecycle; a failing child does not cancel the others.
    private val exemptionScope = CoroutineScope(Dispatchers.Main + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job))

    /**
     * Method run when the exemption button of a [SingleDeliveryTwoFactorFragment] is clicked.
     *
     * @param fragment The fragment containing the button.
     * @param context The context that the click originated in
     * @param v The button that was directly clicked.
     */
    private fun onCodeExemptionClick(fragment: SingleDeliveryTwoFactorFragment, context: Context, v: View) {
        // The overlay goes up before the coroutine starts so the user cannot interact while the
        // exemption request runs.
        fragment.addOverlay()
        // Runs in a process-wide scope, so the request is not cancelled when the fragment is
        // destroyed.
        exemptionScope.launch {
            try {
                // With no user context nothing is requested, but the overlay is still removed.
                fragment.userContext?.let { userContext ->
                    val success = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
                    // A failed exemption leaves the user on the current screen with no state
                    // change.
                    if (success)
                        fragment.listener?.onStateChanged(true, false)
                }
            } finally {
                // Removing the overlay in finally keeps the screen usable even if the request
                // throws or is cancelled.
                fragment.removeOverlay()
            }
        }
    }

    /**
     * Binds the exemption button of a [TwoFactorDeliveryFragment].
     *
     * @param fragment The fragment containing the button.
     * @param context The context that the click originated in
     */
    @JvmStatic
    fun bindExemptionButtonSetup(fragment: TwoFactorDeliveryFragment, context: Context) {
        val exemptionButton: TwoFactorExemptionButton = fragment.exemptionButton
        val show = fragment.twoFactorInformation?.allowBypassExemption == true
        exemptionButton.visibility = if (show) View.VISIBLE else View.GONE
        exemptionButton.setOnClickListener { onSetupExemptionClick(fragment, context, it) }
    }

    /**
     * Method run when the exemption button of a [TwoFactorDeliveryFragment] is clicked.
     *
     * @param fragment The fragment containing the button.
     * @param context The context that the click originated in
     * @param v The button that was directly clicked.
     */
    private fun onSetupExemptionClick(fragment: TwoFactorDeliveryFragment, context: Context, v: View) {
        // Same flow as the code-entry click: block input until the request finishes.
        fragment.addOverlay()
        exemptionScope.launch {
            try {
                fragment.userContext?.let { userContext ->
                    val success = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
                    if (success)
                        fragment.listener?.onStateChanged(true, false)
                }
            } finally {
                // Runs on every exit path so the overlay never stays stuck.
                fragment.removeOverlay()
            }
        }
    }

    /**
     * Binds the exemption button of a [TwoFactorFragment].
     *
     * @param fragment The fragment containing the button.
     * @param context The context that the click originated in
     */
    fun bindExemptionButtonLogin(fragment: TwoFactorFragment, context: Context) {
        val exemptionButton: TwoFactorExemptionButton = fragment.exemptionButton
        val show: Boolean = fragment.twoFactorInformation?.allowBypassExemption == true
        exemptionButton.visibility = if (show) View.VISIBLE else View.GONE
        exemptionButton.setOnClickListener { onLoginExemptionClick(fragment, context, it) }
    }


    /**
     * Method run when the exemption button of a [TwoFactorFragment] is clicked.
     *
     * @param fragment The fragment containing the button.
     * @param context The context that the click originated in
     * @param v The button that was directly clicked.
     */
    private fun onLoginExemptionClick(fragment: TwoFactorFragment, context: Context, v: View) {
        // Unlike the other two clicks, no overlay is added or removed here, so the screen stays
        // interactive during the request.
        exemptionScope.launch {
            fragment.userContext?.let { userContext ->
                val success = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
                // Only a successful exemption notifies the listener; exit of the two factor flow
                // is not requested.
                if (success)
                    fragment.listener?.onStateChanged(true, false)
            }
        }
    }
}
