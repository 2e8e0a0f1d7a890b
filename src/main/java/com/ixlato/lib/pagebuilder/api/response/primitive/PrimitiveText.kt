/*
 * Describes a page text primitive that Moshi reads from JSON and that can be parceled. It mirrors
 * the image primitive: the visibility_mode string is parsed into visibilityMode at construction,
 * and id is always null. When the page is drawn, toCompose adds this primitive's padding to the
 * caller's modifier before handing everything to PagePrimitiveText.
 */
package com.ixlato.lib.pagebuilder.api.response.primitive

import android.os.Parcelable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyPrimitive
import com.ixlato.lib.pagebuilder.compose.PagePrimitiveText
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrimitiveText(
    @Json(name = "type") val type: String? = null,
    @Json(name = "text") val text: CommonText? = null,
    @Json(name = "background") override val background: CommonBackground? = null,
    @Json(name = "padding") override val padding: CommonPadding? = null,
    @Json(name = "action") override val action: CommonAction? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : ChildPropertyPrimitive, Parcelable {

    @IgnoredOnParcel
    override val id: String? = null

    /**
     * Parsed from the constructor value; a missing key falls back to DEFAULT's API value. The
     * result is not parceled, because unparceling calls the constructor and parses it again.
     */
    @IgnoredOnParcel
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    companion object {
        const val TYPE = "primitive_text"
    }

    /**
     * The list holds only itself.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    override val commonAction: CommonAction? get() = action

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The padding is chained after the caller's modifier, so it sits inside whatever the
        // caller applied first. Each missing side becomes 0. For example, start=8 with top absent
        // gives start 8.dp and top 0.dp. A null padding gives zero on all four sides, which leaves
        // the layout unchanged.
        PagePrimitiveText(
            this,
            modifier
                .padding(
                    start = (padding?.start ?: 0).dp,
                    top = (padding?.top ?: 0).dp,
                    end = (padding?.end ?: 0).dp,
                    bottom = (padding?.bottom ?: 0).dp,
                ),
            childOnClick,
        )
    }
}
