/*
 * Shows one hero image read from JSON, sized to a ratio string and cropped to fill it. Moshi fills
 * the annotated constructor fields, and the private nullable fields for divider, padding and
 * visibility are exposed through overrides that supply defaults or parse the raw value. With no id
 * or action, the item is never clickable, and it is its own only visibility property.
 */
package com.ixlato.lib.milton.common.list

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListItemHeroImage(
    @Json(name = "type") override val type: String? = null,
    @Json(name = "divider") private val _divider: String? = null,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "image") val image: CommonImage? = null,
    @Json(name = "padding") private val _padding: CommonPadding? = null,
    @Json(name = "background_color") private val backgroundColor: CommonColor? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem, Parcelable {

    override val divider: String?
        get() = _divider

    /**
     * Parsed on every read from the raw API string, which defaults to the DEFAULT mode's API value
     * when the JSON omits it.
     */
    override val visibilityMode: PageVisibilityMode
        get() = PageVisibilityMode.parseVisibilityMode(_visibilityMode)
    override val id: String?
        get() = null
    override val commonAction: CommonAction?
        get() = null

    /**
     * Falls back to CommonPadding(0) when the JSON has no padding.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Draws nothing when image is null; otherwise the caller's modifier takes its aspect ratio
        // from ratio and the image is cropped to fill it.
        image?.toCompose(
            modifier = modifier.aspectRatioFromString(ratio),
            contentScale = ContentScale.Crop,
        )
    }

    companion object {
        const val TYPE: String = "hero_image"
        val DEFAULT_PADDING: CommonPadding = CommonPadding(0)
    }
}
