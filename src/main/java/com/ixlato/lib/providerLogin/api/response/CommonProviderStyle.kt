/*
 * Groups Moshi-mapped, Parcelable provider style types under one interface;
 * UsernameRememberStyle's fields all default to null, so JSON missing any of these keys still
 * parses.
 */
package com.ixlato.lib.providerLogin.api.response

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

interface CommonProviderStyle : Parcelable {

    @Parcelize
    data class UsernameRememberStyle(
            @Json(name = "background_color") val backgroundColor: CommonColor? = null,
            @Json(name = "accent_color") val accentColor: CommonColor? = null,
            @Json(name = "text") val text: CommonText? = null
    ) : Parcelable

}
