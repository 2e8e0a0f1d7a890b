/*
 * Models one external-links entry that Moshi decodes from JSON and that can be parcelled. Its raw
 * type string is matched to a cell or card layout. Drawing the item passes the item and the click
 * callback to the view for that layout.
 */
package com.ixlato.lib.externalLinks.api.responses

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksCardView
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksCellView
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

@Parcelize
data class ExternalLinksListItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") private val _type: String? = null,
    @Json(name = "icon") val icon: CommonImage? = null,
    @Json(name = "name") val name: CommonText? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null
) : CommonLazyItem {
    /**
     * apiKey must equal the JSON "type" string exactly. Matching is case-sensitive, so "Card"
     * resolves to no type.
     */
    enum class ItemType(val apiKey: String) {
        CELL("cell"),
        CARD("card")
    }

    // Resolved from the raw api key; null when the key is unknown
    @IgnoredOnParcel
    val type: ItemType? by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Computed once, on first read, with no locking. It is not parcelled, so after
        // unparcelling it is derived again from _type.
        try {
            ItemType.values().firstOrNull { it.apiKey == _type }
        } catch (e: Exception) {
            Timber.e("Unable to deserialize item type")
            null
        }
    }

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (action: CommonAction) -> Unit) {
        // An item whose type is missing or unknown emits no UI at all, so it never calls onClick.
        when (type) {
            ItemType.CELL -> ExternalLinksCellView(modifier, this, onClick)
            ItemType.CARD -> ExternalLinksCardView(modifier, this, onClick)
            null -> Unit
        }
    }
}
