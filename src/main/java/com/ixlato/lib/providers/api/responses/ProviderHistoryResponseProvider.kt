/*
 * A history entry for one provider, decoded when the type key is "provider"; its row shows the
 * provider name and reuses the decoded common_action as its tap action.
 */
package com.ixlato.lib.providers.api.responses

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryItem
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryType
import com.squareup.moshi.Json

internal class ProviderHistoryResponseProvider(
    @Json(name = ProviderHistoryResponse.KEY_TYPE)
    private val type: String = TYPE,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "common_action")
    override val commonAction: CommonAction? = null,
) : ProviderHistoryResponse {
    companion object {
        const val TYPE = "provider"
    }

    override fun toCommonLazy(): CommonLazyItem {
        return ProviderSearchHistoryItem(
            type = ProviderSearchHistoryType.Provider,
            display = name.orEmpty(),
            action = commonAction,
            analyticBundle = analyticsData,
        )
    }
}
