/*
 * Models a card's top section: an optional title, subtitle and button, each mapped from its
 * same-named JSON key and defaulting to null.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardTopSection(
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "subtitle") val subtitle: CommonText? = null,
    @Json(name = "button") val button: CommonButton? = null
) : Parcelable
