/*
 * Wraps a filter result and its key as a FlowClose that always reports success and finishes the
 * activity. Parcelize generates the parcel code, so the lint warning about a missing CREATOR is
 * suppressed.
 */
package com.ixlato.lib.milton.common.filter

import android.annotation.SuppressLint
import android.os.Parcelable
import com.ixlato.lib.mvvm.FlowClose
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CommonFilterFlowClose(
    override val data: CommonFilterResult,
    val key: String
) : FlowClose(), Parcelable {

    override val dataKey: String get() = key

    override val isOk: Boolean get() = true

    override fun finishActivity() = true

    companion object {
       const val FILTERS_RESULT = "filters_result"
    }
}
