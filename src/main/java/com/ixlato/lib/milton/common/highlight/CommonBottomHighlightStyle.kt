/*
 * Describes a bottom highlight's look as three optional parts, all null by default, read from
 * snake_case JSON keys.
 */
package com.ixlato.lib.milton.common.highlight

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code, so each field type must itself be one Parcelize can write.
 */
@Parcelize
data class CommonBottomHighlightStyle(
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "button")
    val button: CommonButton? = null,
) : Parcelable
