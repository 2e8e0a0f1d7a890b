package com.ixlato.lib.eula.api

import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonButton
import com.squareup.moshi.Json

/**
 * Response holding the EULA title, content, buttons and decline texts.
 */
data class EulaResponse(
    @Json(name = "last_updated") val lastUpdated: Long? = null,
    @Json(name = "positive_button") val positiveButton: CommonButton? = null,
    @Json(name = "negative_button") val negativeButton: CommonButton? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "content") val content: List<CommonListItem>? = null,
    @Json(name = "decline_title") val declineTitle: String? = null,
    @Json(name = "decline_message") val declineMessage: String? = null,
    @Json(name = "decline_button_text") val declineButtonText: String? = null
)
