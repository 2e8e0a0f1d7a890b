/*
 * Describes a grid section of a built page that is read from JSON with Moshi and passed between
 * components as a Parcelable. Each raw nullable JSON field is resolved into a usable value by a
 * lazy or eager property. Children are filtered before anyone reads them. Copying swaps in new
 * cells. Rendering hands the whole model to a composable of the same name.
 */
package com.ixlato.lib.pagebuilder.api.response.parent

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSpan
import com.ixlato.lib.milton.common.theme.GridViewSpan
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyParent
import com.ixlato.lib.pagebuilder.components.ChildPropertyParentCopyable
import com.ixlato.lib.pagebuilder.components.PageParentLayout
import com.ixlato.lib.pagebuilder.components.PageParentLayoutCopyable
import com.ixlato.lib.pagebuilder.compose.parent.PageParentSpanningGrid
import com.squareup.moshi.Json

import kotlin.LazyThreadSafetyMode

import kotlinx.parcelize.Parcelize

import timber.log.Timber

/**
 * A [ChildPropertyParent] that lays out its children into a grid where each child
 * can span a certain number of rows and columns.
 */
@Parcelize
data class PageParentSpanningGrid(
    @Json(name = "id")
    override val id: String? = null,
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "background")
    override val contentBackground: CommonBackground? = null,
    @Json(name = "padding")
    override val contentPadding: CommonPadding? = null,
    @Json(name = "divider_vertical")
    val dividerVertical: CommonDivider? = null,
    @Json(name = "divider_horizontal")
    val dividerHorizontal: CommonDivider? = null,
    @Json(name = "android_span_height")
    private val _spanHeight: Int? = null,
    @Json(name = "columns")
    private val _columns: Int? = null,
    @Json(name = "hanging_spans_fill")
    private val _hangingSpansFill: Boolean? = null,
    @Json(name = "children")
    private val _children: List<Layout?>? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : ChildPropertyParent, ChildPropertyParentCopyable<PageParentSpanningGrid> {

    // Falls back to 0 and logs an error when no span height was given
    val spanHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        // `also` sits on the right of the elvis operator, so the error is logged only when the
        // value is missing. For example, null gives 0 plus one log line, and 3 gives 3 with no
        // log.
        _spanHeight ?: 0.also {
            Timber.e("Error span height is null")
        }
    }

    /**
     * A missing column count falls back to 1.
     */
    val columns: Int by lazy(LazyThreadSafetyMode.NONE) { _columns ?: 1 }

    val hangingSpansFill: Boolean by lazy(LazyThreadSafetyMode.NONE) { _hangingSpansFill ?: false }

    /**
     * Parsed once at construction rather than lazily, so a bad value is handled as soon as the
     * object is built.
     */
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    // Only non-null children that carry a property are shown
    override val children: List<Layout> by lazy(LazyThreadSafetyMode.NONE) {
        // For example, the list [A, null, B] where B has a null property yields [A]. A missing
        // list yields an empty list.
        _children?.filterNotNull()?.filter { it.property != null } ?: emptyList()
    }

    /**
     * One grid cell. It wraps a single page property together with its span, padding, background
     * and tap action.
     */
    @Parcelize
    data class Layout(
        @Json(name = "id")
        override val id: String? = null,
        @Json(name = "properties")
        override val property: PageProperty? = null,
        @Json(name = "padding")
        val padding: CommonPadding? = null,
        @Json(name = "background")
        val background: CommonBackground? = null,
        @Json(name = "action")
        val action: CommonAction? = null,
        @Json(name = "span")
        private val _span: CommonSpan? = null,
        @Json(name = "visibility_mode")
        private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
    ) : PageParentLayout, GridViewSpan, PageParentLayoutCopyable<Layout> {

        override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)
        /**
         * A cell without a span takes one row by one column.
         */
        val span: CommonSpan by lazy(LazyThreadSafetyMode.NONE) { _span ?: DEFAULT_SPAN }
        /**
         * Row and column read the resolved span, so they are never null because of a missing span
         * object.
         */
        override val row: Int? get() = span.row
        override val column: Int? get() = span.column


        /**
         * Replaces only the property. The id is not passed, so the data-class copy keeps the
         * current id.
         */
        override fun copy(property: PageProperty?): Layout = copy(
            property = property,
            padding = padding,
            background = background,
            action = action,
            _span = _span,
            _visibilityMode = _visibilityMode
        )

        @Composable
        override fun toCompose(
            modifier: Modifier,
            onFlow: (Mvvm.Flow) -> Unit,
            childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
        ) {
            // Renders nothing when the cell has no property.
            property?.toCompose(modifier, onFlow, childOnClick)
        }

        override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
            // Includes the cell itself and its property. A null property is dropped.
            return listOfNotNull(this, property)
        }

        companion object {
            val DEFAULT_SPAN = CommonSpan(1, 1)
        }

        override val commonAction: CommonAction? get() = action
    }

    override val commonAction: CommonAction? get() = null

    companion object {
        const val TYPE = "spanning_grid"
    }

    /**
     * Items that are not Layout are dropped, and each remaining cell is duplicated. For example,
     * [cellA, otherProp] becomes [copy of cellA]. A null list clears the children, so `children`
     * becomes empty.
     */
    override fun copy(list: List<PageProperty>?): PageParentSpanningGrid {
        return copy(_children = list?.mapNotNull { (it as? Layout)?.copy() })
    }

    /**
     * Visibility is judged only over the filtered children, never over the raw list.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = children

    /**
     * Delegates rendering to the imported composable, passing this model with the caller's
     * modifier and callbacks.
     */
    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) = PageParentSpanningGrid(this, modifier, onFlow, childOnClick)
}
