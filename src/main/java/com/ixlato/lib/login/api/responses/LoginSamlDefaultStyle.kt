/*
 * Describes how the SAML landing screen is styled, as read from the saml_landing layout settings
 * through Moshi's Json key names: a header image and padding around one content box that holds the
 * logo, the title, the sign-in button and the section shown while the token login runs.
 */
package com.ixlato.lib.login.api.responses

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoginSamlDefaultStyle(
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "header_image") val headerImage: CommonImage? = null,
    @Json(name = "background_color") val background: CommonColor? = null,
    @Json(name = "content") val content: LoginContent? = null
) : Parcelable {

    @Parcelize
    data class LoginContent(
        @Json(name = "logo") val logo: CommonImage? = null,
        @Json(name = "background_color") val background: CommonColor? = null,
        @Json(name = "padding") val padding: CommonPadding? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "sign_in_button") val signInButton: CommonButton? = null,
        @Json(name = "loading_section") val loadingSection: LoadingSection? = null
    ) : Parcelable

    @Parcelize
    data class LoadingSection(
        @Json(name = "indicator_color") val indicator: CommonColor? = null,
        @Json(name = "message") val message: CommonText? = null
    ) : Parcelable
}
