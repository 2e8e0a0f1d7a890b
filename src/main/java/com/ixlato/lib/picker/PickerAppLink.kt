/*
 * Defines the picker in-app link and turns such a link into the picker dialog's flow. picker()
 * returns the bare authority as the link. toFlow checks the URI with isPicker and maps both
 * navigation modes to the same dialog flow.
 */
package com.ixlato.lib.picker

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.ui.dialog.PickerDialogFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object PickerAppLink {
    // Authority of picker in-app links
    const val AUTHORITY = "picker"

    fun picker(): String = AUTHORITY

    /**
     * Accepts a picker in-app link.
     * Returns a Flow to the Picker dialog feature.
     */
    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =
        Single.just(uri).map {
            when {
                // The throw happens inside map, so the Single fails with IllegalArgumentException
                // instead of throwing to the caller.
                !it.isPicker() -> throw IllegalArgumentException("Error link: $it is not a picker in-app link")
                else -> when (navigation) {
                    // This when is an expression with no else, so it compiles only while PUSH and
                    // MODAL cover every Navigation value.
                    CommonActionInternalAppLink.Navigation.PUSH,
                    CommonActionInternalAppLink.Navigation.MODAL -> {
                        PickerDialogFragment.Flow()
                    }
                }
            }
        }
}
