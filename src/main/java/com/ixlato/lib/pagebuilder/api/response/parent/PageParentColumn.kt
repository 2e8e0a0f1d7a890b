/*
 * Models a column of page content that is read from JSON through Moshi and passed between Android
 * components as a Parcelable. Each child Layout wraps one PageProperty with its own visibility
 * mode, alignment and styling fields. Raw JSON strings for visibility mode and alignment are kept
 * as private fields and turned into typed values when the object is built. The column can be
 * rebuilt with new children through copy, and it draws itself through the PageParentColumn
 * composable.
 */
package com.ixlato.lib.pagebuilder.api.response.parent

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonRemoteSize
import com.ixlato.lib.milton.parseAlignmentWithFallback
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyParent
import com.ixlato.lib.pagebuilder.components.ChildPropertyParentCopyable
import com.ixlato.lib.pagebuilder.components.PageParentLayout
import com.ixlato.lib.pagebuilder.components.PageParentLayoutCopyable
import com.ixlato.lib.pagebuilder.compose.parent.PageParentColumn
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class PageParentColumn(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") override val contentPadding: CommonPadding? = null,
    @Json(name = "divider") val divider: CommonDivider? = null,
    @Json(name = "background") override val contentBackground: CommonBackground? = null,
    @Json(name = "children") private val _children: List<Layout?>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,

    @Json(name = "rearrangeable")
    internal val rearrangeable: Boolean? = false,

    ) : ChildPropertyParent, ChildPropertyParentCopyable<PageParentColumn> {
    /**
     * This is derived from _visibilityMode, which is the value that gets parcelled, so it is
     * recomputed whenever the object is rebuilt.
     */
    @IgnoredOnParcel
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The list is computed on first read without locking. Null entries and layouts without a
     * property are dropped, so [A, null, B with null property] gives [A], and a missing list gives
     * an empty one.
     */
    @IgnoredOnParcel
    override val children: List<Layout> by lazy(LazyThreadSafetyMode.NONE) {
        _children?.filterNotNull()?.filter { it.property != null } ?: emptyList()
    }

    // Non-layout entries are dropped; each layout is copied
    override fun copy(children: List<PageProperty>?) = copy(_children = children?.mapNotNull { (it as? Layout)?.copy() })

    /**
     * Returns the filtered Layout children themselves, not the properties wrapped inside them.
     */
    override fun pagePropertiesThatImpactVisibility() : List<PageProperty> = children

    @Parcelize
    data class Layout(
        @Json(name = "id") override val id: String? = null,
        @Json(name = "properties") override val property: PageProperty? = null,
        @Json(name = "padding") val padding: CommonPadding? = null,
        @Json(name = "action") val action: CommonAction? = null,
        @Json(name = "background") val background: CommonBackground? = null,
        @Json(name = "size") val size: CommonRemoteSize? = null,
        @Json(name = "alignment") private val _alignment: String? = null,
        @Json(name = "ratio") val ratio: String? = null,
        @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
    ) : PageParentLayout, PageParentLayoutCopyable<Layout> {
        /**
         * Exposes the parsed action under the name the PageParentLayout contract uses.
         */
        override val commonAction: CommonAction? get() = action

        /**
         * The raw string is parsed by parseAlignmentWithFallback, with Alignment.Center as the
         * fallback.
         */
        @IgnoredOnParcel
        val alignment by parseAlignmentWithFallback(_alignment, Alignment.Center)

        @IgnoredOnParcel
        override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

        /**
         * Every field except property is passed through unchanged to the generated data-class
         * copy. This keeps the id, styling and raw visibility string.
         */
        override fun copy(property: PageProperty?) = copy(id = id, property = property, padding = padding, action = action, background = background, size = size, _alignment = _alignment, ratio = ratio, _visibilityMode = _visibilityMode)

        /**
         * Gives an empty list when property is null, otherwise a list of one.
         */
        override fun pagePropertiesThatImpactVisibility() : List<PageProperty> = buildList {
            property?.let { property -> add(property) }
        }

        @Composable
        override fun toCompose(modifier: Modifier, onFlow: (Mvvm.Flow) -> Unit, childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit) {
            // Draws nothing when property is null. The padding, background, size and alignment
            // fields are not applied here.
            property?.toCompose(modifier, onFlow, childOnClick)
        }
    }

    /**
     * The column itself has no click action.
     */
    override val commonAction: CommonAction? get() = null

    /**
     * This calls the composable of the same name from the compose package, passing this column in.
     */
    @Composable
    override fun toCompose(modifier: Modifier, onFlow: (Mvvm.Flow) -> Unit, childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit) =
        PageParentColumn(this, modifier, onFlow, childOnClick)

    companion object {
        const val TYPE = "column"
    }
}
