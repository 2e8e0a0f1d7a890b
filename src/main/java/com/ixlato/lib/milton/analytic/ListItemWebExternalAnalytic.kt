/*
 * Defines parcelable tracker events whose Firebase bundle comes from a CommonActionWeb and whose
 * Duet data is that bundle stringified.
 */
package com.ixlato.lib.milton.analytic

import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.milton.getStringifiedMap

import kotlinx.parcelize.Parcelize

sealed class ListItemWebExternalAnalytic : DhTracker.Event(), Parcelable {
    override val duetName: String
        get() = ""

    /**
     * Built from firebaseData, so each subclass supplies only its Bundle and the two outputs
     * always match.
     */
    override val duetData: String
        get() = firebaseData.getStringifiedMap().orEmpty()

    @Parcelize
    data class CommonWebExternalAction(val commonActionWeb: CommonActionWeb) :
        ListItemWebExternalAnalytic(), Parcelable {
        override val firebaseData: Bundle
            get() = commonActionWeb.analyticsBundle
    }
}
