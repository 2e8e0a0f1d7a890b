/*
 * Turns an in-app link URI into the navigation flow that shows wayfinding, after checking that the
 * link belongs to this module.
 */
package com.ixlato.lib.wayfinding

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.wayfinding.ui.WayfindingActivity
import com.ixlato.lib.wayfinding.ui.main.WayfindingMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * In-app links
 */
object WayfindingAppLink {
    /**
     * Authority that an in-app link URI must carry to count as a wayfinding link; isWayfinding
     * compares against it exactly.
     */
    internal const val AUTHORITY = "wayfinding"

    /**
     * Validating inside map on Single.just means a non-wayfinding URI reaches subscribers as an
     * IllegalArgumentException through onError rather than being thrown at the call.
     */
    @CheckReturnValue
    fun toFlow(
        uri: Uri,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> = Single
        .just(uri)
        .map { curUri ->
            require(curUri.isWayfinding()) {
                "Error link: $curUri is not a wayfinding in-app link"
            }

            // Modal navigation opens WayfindingActivity's flow, while push navigation uses the
            // main fragment's flow.
            return@map when (navigation) {
                CommonActionInternalAppLink.Navigation.MODAL -> {
                    WayfindingActivity.Flow
                }
                CommonActionInternalAppLink.Navigation.PUSH -> {
                    WayfindingMainFragment.Flow
                }
            }
        }
}
