/*
 * Holds the optional specialty, provider and location sent as JSON inside a referral link's meta
 * query parameter, parcelable for passing between components.
 */
package com.ixlato.lib.referralWidget.api.data

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReferralUrlParams(
    @Json(name = "specialty") val specialty: String? = null,
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "location") val location: String? = null
) : Parcelable {
    companion object {
        const val PARAM_KEY = "meta"

        /**
         * All fields null; used when the link gives nothing usable.
         */
        val EMPTY = ReferralUrlParams()
    }
}
