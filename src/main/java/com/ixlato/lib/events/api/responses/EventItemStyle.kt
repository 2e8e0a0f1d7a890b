/*
 * Optional text styles for each field of an event row, decoded by Moshi and Parcelable so the
 * style can be passed between Android components.
 */
package com.ixlato.lib.events.api.responses

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class EventItemStyle(
    @Json(name = "name") val name: CommonTextStyle? = null,
    @Json(name = "date_time") val dateTime: CommonTextStyle? = null,
    @Json(name = "description") val description: CommonTextStyle? = null,
    @Json(name = "status") val status: CommonTextStyle? = null,
    @Json(name = "location") val location: CommonTextStyle? = null,
) : Parcelable {
    companion object {
        /**
         * Every style is null here, for use when no styling is supplied.
         */
        val EMPTY =
            EventItemStyle()
    }
}
