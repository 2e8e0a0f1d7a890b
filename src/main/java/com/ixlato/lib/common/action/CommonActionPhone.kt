/*
 * Plain phone action registered under "phone"; the Moshi registration and toAction both use TYPE,
 * so decoded and built instances carry the same tag.
 */
package com.ixlato.lib.common.action

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonActionPhone(
        @Json(name = "type") private val type: String = TYPE,
        @Json(name = "number") val number: String? = null,
        @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction {
    companion object {
        const val TYPE = "phone"
    }
}
