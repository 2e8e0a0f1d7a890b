/*
 * Turns flash_valet in-app links into a navigation flow for the valet screen: PUSH gives the
 * fragment flow and MODAL the activity flow, both carrying the name.
 */
package com.ixlato.lib.valet

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.valet.ui.ValetActivity
import com.ixlato.lib.valet.ui.main.ValetMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

internal val Uri.isValet: Boolean
    get() = authority == ValetAppLink.AUTHORITY

object ValetAppLink {
    const val AUTHORITY = "flash_valet"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        return Single.just(uri)
            .map {
                // A failed require throws inside map, so subscribers get it through onError rather
                // than as a throw from toFlow.
                require(it.isValet) { "Error link: $it is not a valet in-app link" }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> ValetMainFragment.Flow(name)
                    CommonActionInternalAppLink.Navigation.MODAL -> ValetActivity.Flow(name)
                }
            }
    }
}
