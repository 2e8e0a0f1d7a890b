/*
 * Models a card's optional bottom button, mapped from JSON key "button" and null when absent.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardBottomSection(
    @Json(name = "button") val button: CommonButton? = null
) : Parcelable
