/*
 * A Moshi-mapped, parcelable popup that pairs an optional style with an optional page, each null
 * when missing from JSON.
 */
package com.ixlato.lib.pagebuilder.api.response

import android.os.Parcelable

import com.ixlato.lib.milton.common.popup.CommonPopupStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class PageBuilderPopup(
    @Json(name = "popup_style")
    val popupStyle: CommonPopupStyle? = null,
    @Json(name = "page")
    val page: PageBuilderPage? = null,
) : Parcelable
