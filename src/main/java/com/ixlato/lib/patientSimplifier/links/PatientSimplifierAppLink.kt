/*
 * Resolves an in-app link Uri to an Mvvm.Flow. toFlow wraps the Uri in a Single, validates it with
 * isPatientSimplifier, and chooses the fragment flow for PUSH or the activity flow for MODAL.
 */
package com.ixlato.lib.patientSimplifier.links

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.patientSimplifier.ui.main.PatientSimplifierActivity
import com.ixlato.lib.patientSimplifier.ui.main.PatientSimplifierFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object PatientSimplifierAppLink {

    const val AUTHORITY = "patient_simplifier"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        // The validation inside map runs on subscription, not when toFlow is called.
        return Single
            .just(uri)
            .map {
                // For example, a Uri with authority patient_simplifier_profile fails here, because
                // the comparison is exact and not a prefix match.
                if (!it.isPatientSimplifier()) {
                    throw IllegalArgumentException("Error link: $it is not a template in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> PatientSimplifierFragment.Flow(name)

                    CommonActionInternalAppLink.Navigation.MODAL -> PatientSimplifierActivity.Flow(name)
                }
            }
    }
}
