/*
 * Liaison phone action decoded under the "phone_liaison" tag; the number is optional, and type
 * defaults to TYPE so instances built in code carry their tag.
 */
package com.ixlato.lib.common.action

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonActionLiaisonPhone(
        @Json(name = "type") private val type: String = TYPE,
        @Json(name = "number") val number: String? = null,
        @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction {
    companion object {
        const val TYPE = "phone_liaison"
    }
}
