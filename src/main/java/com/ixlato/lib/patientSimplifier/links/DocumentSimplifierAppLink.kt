/*
 * Maps an in-app link Uri to an Mvvm.Flow. toFlow wraps the Uri in a Single, checks its authority
 * with isDocumentSimplifier, and then picks the fragment or activity flow according to the
 * navigation mode.
 */
package com.ixlato.lib.patientSimplifier.links

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierActivity
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object DocumentSimplifierAppLink {

    const val AUTHORITY = "document_simplifier"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        // The check and the mapping run only when the Single is subscribed, so a result that is
        // ignored does nothing.
        return Single
            .just(uri)
            .map {
                // If the authority does not match, the Single fails with this exception instead of
                // emitting a flow.
                if (!it.isDocumentSimplifier()) {
                    throw IllegalArgumentException("Error link: $it is not a template in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> DocumentSimplifierFragment.Flow(name)

                    CommonActionInternalAppLink.Navigation.MODAL -> DocumentSimplifierActivity.Flow(name)
                }
            }
    }
}
