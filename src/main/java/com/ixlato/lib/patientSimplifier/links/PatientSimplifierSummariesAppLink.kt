/*
 * Turns an in-app link Uri into an Mvvm.Flow. toFlow wraps the Uri in a Single, requires
 * isPatientSimplifierSummaries, and picks the fragment flow for PUSH or the activity flow for
 * MODAL.
 */
package com.ixlato.lib.patientSimplifier.links

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.patientSimplifier.ui.pastsummary.PatientSimplifierSummariesActivity
import com.ixlato.lib.patientSimplifier.ui.pastsummary.PatientSimplifierSummariesFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object PatientSimplifierSummariesAppLink {

    const val AUTHORITY = "patient_simplifier_summaries"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        // Because work happens in map, nothing is checked or built until the returned Single is
        // subscribed.
        return Single
            .just(uri)
            .map {
                // Any other authority ends the Single with this exception. The name argument is
                // used only after this check passes.
                if (!it.isPatientSimplifierSummaries()) {
                    throw IllegalArgumentException("Error link: $it is not a template in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> PatientSimplifierSummariesFragment.Flow(name)

                    CommonActionInternalAppLink.Navigation.MODAL -> PatientSimplifierSummariesActivity.Flow(name)
                }
            }
    }
}
