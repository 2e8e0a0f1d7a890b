/*
 * Describes a page image primitive that Moshi reads from JSON and that can be passed between
 * Android components as a Parcelable. The raw visibility_mode string is parsed once, when the
 * object is constructed, into visibilityMode. The other fields are stored as received, and any of
 * them may be null. When the page is drawn, toCompose hands the whole object to PagePrimitiveImage
 * together with the click callback.
 */
package com.ixlato.lib.pagebuilder.api.response.primitive

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyPrimitive
import com.ixlato.lib.pagebuilder.compose.PagePrimitiveImage
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrimitiveImage(
    @Json(name = "type") val type: String? = null,
    @Json(name = "image") val image: CommonImage? = null,
    @Json(name = "background") override val background: CommonBackground? = null,
    @Json(name = "padding") override val padding: CommonPadding? = null,
    @Json(name = "action") override val action: CommonAction? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : ChildPropertyPrimitive, Parcelable {

    /**
     * Always null for this type, and it is left out of the parcel.
     */
    @IgnoredOnParcel
    override val id: String? = null

    /**
     * If the JSON omits visibility_mode, the string defaults to DEFAULT's API value before it is
     * parsed. Only _visibilityMode is parceled; Parcelize rebuilds the object through the
     * constructor, so this value is parsed again after unparceling.
     */
    @IgnoredOnParcel
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    companion object {
        const val TYPE = "primitive_image"
    }

    /**
     * The list holds only this primitive, so visibility is judged from its own properties alone.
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
        // The caller's modifier is passed through unchanged. This differs from PrimitiveText,
        // which adds its padding here.
        PagePrimitiveImage(this, modifier, childOnClick)
    }
}
