package com.ixlato.lib.providers.api.responses

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryItem
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryType
import com.squareup.moshi.Json

/**
 * A history entry for a specialty, decoded when the type key is "specialty"; it mirrors the
 * provider entry but reads its action from the "action" key rather than "common_action".
 */
internal class ProviderHistoryResponseSpecialty(
    @Json(name = ProviderHistoryResponse.KEY_TYPE)
    private val type: String = TYPE,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "action")
    override val commonAction: CommonAction? = null,
) : ProviderHistoryResponse {
    companion object {
        const val TYPE = "specialty"
    }

    override fun toCommonLazy(): CommonLazyItem {
        return ProviderSearchHistoryItem(
            type = ProviderSearchHistoryType.Specialty,
            display = name.orEmpty(),
            action = commonAction,
            analyticBundle = analyticsData,
        )
    }
}
