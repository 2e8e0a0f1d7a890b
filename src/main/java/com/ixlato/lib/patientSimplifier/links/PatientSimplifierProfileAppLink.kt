/*
 * Produces an Mvvm.Flow from an in-app link Uri. toFlow emits the Uri through a Single, requires
 * isPatientSimplifierProfile to hold, and maps PUSH to the fragment flow and MODAL to the activity
 * flow.
 */
package com.ixlato.lib.patientSimplifier.links

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.patientSimplifier.ui.profile.PatientSimplifierProfileActivity
import com.ixlato.lib.patientSimplifier.ui.profile.PatientSimplifierProfileFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object PatientSimplifierProfileAppLink {

    /**
     * This differs from patient_simplifier only by its suffix, and both objects rely on exact
     * equality to keep their links apart.
     */
    const val AUTHORITY = "patient_simplifier_profile"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        return Single
            .just(uri)
            .map {
                // If the authority does not match, the exception turns the Single into an error
                // instead of a flow.
                if (!it.isPatientSimplifierProfile()) {
                    throw IllegalArgumentException("Error link: $it is not a template in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> PatientSimplifierProfileFragment.Flow(name)

                    CommonActionInternalAppLink.Navigation.MODAL -> PatientSimplifierProfileActivity.Flow(name)
                }
            }
    }
}
