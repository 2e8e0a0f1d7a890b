/*
 * Describes the styling of a valet screen as data that Moshi maps from snake_case JSON keys
 * through the @Json names. @Parcelize gives the outer and nested classes a generated Parcelable
 * implementation, so a whole style can be put in a Bundle or Intent. Every property is nullable
 * with a null default.
 */
package com.ixlato.lib.valet.api.responses

import android.os.Parcelable
import com.ixlato.lib.milton.common.textfield.CommonTextField
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * phoneNumberRequired is a nullable Boolean, so null stays distinct from an explicit false.
 */
@Parcelize
data class ValetScreenStyle(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "header")
    val header: ValetHeader? = null,
    @Json(name = "instructions") val instructions: List<CommonText>? = null,
    @Json(name = "ticket_code") val ticketCode: CommonTextField? = null,
    @Json(name = "barcode_scanner") val barcodeScanner: BarcodeScanner? = null,
    @Json(name = "phone_number") val phoneNumber: CommonTextField? = null,
    @Json(name = "phone_number_required") val phoneNumberRequired: Boolean? = null,
    @Json(name = "submit_button") val submitButton: CommonButton? = null
) : Parcelable {
    /**
     * Here icon holds a CommonColor, unlike ValetHeader's CommonImage icon.
     */
    @Parcelize
    data class BarcodeScanner constructor(
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "icon") val icon: CommonColor? = null
    ) : Parcelable

    /**
     * Groups an optional image with two optional texts.
     */
    @Parcelize
    data class ValetHeader(
        @Json(name = "icon") val icon: CommonImage? = null,
        @Json(name = "text") val text: CommonText? = null,
        @Json(name = "caption") val caption: CommonText? = null
    ) : Parcelable
}
