/*
 * Parcelable sealed set of map display modes. The three singletons can be written into a Parcel
 * and matched exhaustively in when expressions.
 */
package com.ixlato.lib.gozio.ui.main

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class GozioViewType : Parcelable {
    /**
     * Maps View state or operation is uninitialized
     */
    object Uninitialized : GozioViewType()

    /**
     * Currently viewing or wayfinding within an indoor map
     */
    object Indoor : GozioViewType()

    /**
     * Currently viewing or wayfinding on a street map
     */
    object Outdoor : GozioViewType()
}
