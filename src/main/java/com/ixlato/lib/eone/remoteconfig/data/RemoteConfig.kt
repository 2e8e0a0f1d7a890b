/*
 * Moshi maps the remote JSON config into typed sections by key. Every section is nullable with a
 * null default, so an absent key leaves that section null.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.ixlato.lib.milton.common.theme.CommonTheme
import com.squareup.moshi.Json

data class RemoteConfig(
    @Json(name = "theme") val theme: CommonTheme? = null,
    @Json(name = "uber") val uber: Uber? = null,
    @Json(name = "lyft") val lyft: Lyft? = null,
    @Json(name = "coffey") val coffey: CoffeyHealthLibrary? = null,
    @Json(name = "eyedog") val eyedog: Eyedog? = null,
    @Json(name = "zoom") val zoom: Zoom? = null
) {
    companion object {
        /**
         * The fallback config, with every section null.
         */
        val DEFAULT = RemoteConfig(
        )
    }
}
