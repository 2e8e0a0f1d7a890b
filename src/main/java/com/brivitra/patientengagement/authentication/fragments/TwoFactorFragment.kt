// Two-factor step at login when the user has no delivery method to choose from: shows the step and its exemption button.
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.compat.SerializableCompat
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Open so that SingleDeliveryTwoFactorFragment can reuse its arguments, layout and exemption
 * button.
 */
open class TwoFactorFragment : Fragment() {

    companion object {
        @JvmStatic
        fun getInstance(userContext: UserContext?, twoFactorWorkflow: TwoFactorWorkflow, twoFactorInformation: TwoFactorInformation?): TwoFactorFragment =
            TwoFactorFragment().apply { arguments = createArguments(userContext, twoFactorWorkflow, twoFactorInformation) }

        /**
         * The keys written here are the same ones the userContext and twoFactorInformation getters
         * read, so both places must change together.
         */
        internal fun createArguments(userContext: UserContext?, twoFactorWorkflow: TwoFactorWorkflow, twoFactorInformation: TwoFactorInformation?) = Bundle().apply {
            putParcelable("userContext", userContext)
            putSerializable("twoFactorWorkflow", twoFactorWorkflow)
            putSerializable("twoFactorInformation", twoFactorInformation)
        }
    }

    /**
     * Assigned in onCreateView, so reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var exemptionButton: TwoFactorExemptionButton
    internal var listener: TwoFactorFragmentListener? = null

    /**
     * Read from the arguments on every access and null when the fragment has no arguments;
     * BundleCompat handles the typed read across API levels.
     */
    internal val userContext: UserContext?
        get() = arguments?.let { BundleCompat.getParcelable(it, "userContext", UserContext::class.java) }

    internal val twoFactorInformation: TwoFactorInformation?
        get() = arguments?.let { SerializableCompat.getSerializable(it, "twoFactorInformation", TwoFactorInformation::class.java) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the attaching context does not implement TwoFactorFragmentListener.
        listener = context as? TwoFactorFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.wp_two_factor_code_fragment, container, false)
        // requireViewById throws if the layout lacks the exemption button, and the subclass
        // depends on this same layout.
        exemptionButton = ViewCompat.requireViewById(root, R.id.wp_two_factor_exemption_button)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView, so exemptionButton is already assigned when the binder
        // uses it.
        TwoFactorExemptionBinder.bindExemptionButtonLogin(this, requireContext())
    }
}
