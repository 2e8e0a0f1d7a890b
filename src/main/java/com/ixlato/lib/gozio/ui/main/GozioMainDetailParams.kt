/*
 * Holds everything the detail view for a point of interest shows as one Parcelable value, so it
 * can be passed through Android bundles and saved state. The nested distance record is built on
 * its own and attached whole.
 */
package com.ixlato.lib.gozio.ui.main

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class GozioMainDetailParams(
    val poiId: Int?,
    val header: CommonLazyItem?,
    val content: List<CommonLazyItem>,
    val distanceInfo: DistanceInfo?,
    val bottomButton: CommonButton?,
    val sheetBackgroundColor: CommonColor?,
    val detailImageUrl: String?,
    val timestamp: Long
) : Parcelable {

    @Parcelize
    data class DistanceInfo(
        val distanceText: CommonText?, val distanceIcon: CommonImage?
    ) : Parcelable

    companion object {
        /**
         * Every optional field is null, the content list is empty and the timestamp is 0, giving a
         * blank starting value.
         */
        val EMPTY =
            GozioMainDetailParams(null, null, listOf(), null, null, null, null, 0)
    }
}
