/*
 * Turns an in-app link whose authority matches AUTHORITY into a navigation flow. The check runs
 * inside a Single, so a mismatched link reaches the subscriber as an error instead of throwing at
 * the call site. The navigation mode then picks a pushed fragment flow or a modal activity flow,
 * both carrying the optional name.
 */
package com.ixlato.lib.mapWidget

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mapWidget.ui.MapWidgetActivity
import com.ixlato.lib.mapWidget.ui.main.MapWidgetMainFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/** Converts Find a Location Map in-app links into flows. */
object MapWidgetAppLink {

    /**
     * isMapWidget compares Uri.authority with this value exactly, so only links using this
     * authority are accepted.
     */
    const val AUTHORITY = "find_a_location_map"

    /**
     * Converts the [Uri] `find_a_location_map` into [Mvvm.Flow]. Depending on the [navigation], the Find a Location Map Flow may vary.
     *
     * Emits an [IllegalArgumentException] when the [uri] is not a Find a Location Map link.
     */
    @CheckReturnValue
    fun toFlow(
        uri: Uri,
        name: String?,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> =
        Single.just(uri)
            .map {
                require(it.isMapWidget()) { "Error link: $it is not a mapWidget in-app link" }
                // Because this when is used as an expression, it must cover every Navigation case,
                // so a new case cannot compile without a branch here.
                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> MapWidgetMainFragment.Flow(name)
                    CommonActionInternalAppLink.Navigation.MODAL -> MapWidgetActivity.Flow(name)
                }
            }
}
