/*
 * Models a "stack" page container, decoded from JSON through Moshi field names, that holds a list
 * of child Layout entries and renders through a Compose stack view. Raw visibility-mode strings
 * are parsed into PageVisibilityMode values when an instance is built. The child list is filtered
 * lazily on first access. Both the container and Layout implement Parcelable by hand, so each
 * createFromParcel must read values in exactly the order the matching writeToParcel writes them.
 * The copy overloads rebuild the tree with new child properties.
 */
package com.ixlato.lib.pagebuilder.api.response.parent

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.parseAlignmentWithFallback
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonRemoteSize
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.components.ChildPropertyParent
import com.ixlato.lib.pagebuilder.components.ChildPropertyParentCopyable
import com.ixlato.lib.pagebuilder.components.PageParentLayout
import com.ixlato.lib.pagebuilder.components.PageParentLayoutCopyable
import com.ixlato.lib.pagebuilder.compose.parent.PageParentStack as PageParentStackView
import com.squareup.moshi.Json

data class PageParentStack(
    @Json(name = "id")
    override val id: String? = null,
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "padding")
    override val contentPadding: CommonPadding? = null,
    @Json(name = "divider")
    val divider: CommonDivider? = null,
    @Json(name = "background")
    override val contentBackground: CommonBackground? = null,
    @Json(name = "children")
    private val _children: List<Layout?>? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : ChildPropertyParent, ChildPropertyParentCopyable<PageParentStack>, Parcelable {

    /**
     * The stack itself never carries an action; per-child actions are exposed through
     * Layout.commonAction instead.
     */
    override val commonAction: CommonAction?
        get() = null

    // Only non-null children that actually carry a property are rendered
    override val children: List<Layout> by lazy(LazyThreadSafetyMode.NONE) {
        // Computed once on first access, with no locking because of LazyThreadSafetyMode.NONE. For
        // example, raw children [A with a property, null, B with no property] give [A], and a
        // missing list gives an empty list.
        _children?.filterNotNull()?.filter { it.property != null } ?: emptyList()
    }
    /**
     * Evaluated once at construction; when the JSON omits the field, the default raw value is
     * DEFAULT's apiValue.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * Entries that are not Layout are dropped, and each kept Layout is replaced by its own
     * no-argument data-class copy. A null list stores null, so children later resolves to empty.
     */
    override fun copy(list: List<PageProperty>?): PageParentStack =
        copy(_children = list?.mapNotNull { (it as? Layout)?.copy() })

    /**
     * The stack always comes first, followed only by direct children whose mode is TRANSITIVE;
     * children with any other mode are left out.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> =
        buildList {
            add(this@PageParentStack)
            addAll(children.filter { it.visibilityMode == PageVisibilityMode.TRANSITIVE })
        }

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // The Compose view is imported under an alias because it shares this class's simple name.
        PageParentStackView(
            this, modifier, onFlow, childOnClick
        )
    }

    data class Layout(
        @Json(name = "id")
        override val id: String? = null,
        @Json(name = "properties")
        override val property: PageProperty? = null,
        @Json(name = "padding")
        val padding: CommonPadding? = null,
        @Json(name = "action")
        val action: CommonAction? = null,
        @Json(name = "background")
        val background: CommonBackground? = null,
        @Json(name = "size")
        val size: CommonRemoteSize? = null,
        @Json(name = "alignment")
        private val _alignment: String? = null,
        @Json(name = "ratio")
        val ratio: String? = null,
        @Json(name = "visibility_mode")
        private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
    ) : PageParentLayout, PageParentLayoutCopyable<Layout>, Parcelable {
        override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

        override val commonAction: CommonAction?
            get() = action

        /**
         * Every field except property is carried over unchanged, including the raw alignment and
         * visibility strings, so both parsed values are derived again in the new instance.
         */
        override fun copy(property: PageProperty?): Layout = copy(
            id = id,
            property = property,
            padding = padding,
            action = action,
            background = background,
            size = size,
            _alignment = _alignment,
            ratio = ratio,
            _visibilityMode = _visibilityMode
        )

        /**
         * The raw string is handed to parseAlignmentWithFallback with Alignment.Center as the
         * fallback.
         */
        val alignment: Alignment by parseAlignmentWithFallback(_alignment, Alignment.Center)

        @Composable
        override fun toCompose(
            modifier: Modifier,
            onFlow: (Mvvm.Flow) -> Unit,
            childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
        ) {
            // When property is null, nothing is drawn for this child; the modifier and callbacks
            // are passed through untouched.
            property?.toCompose(modifier, onFlow, childOnClick)
        }

        /**
         * Holds the layout itself plus its property when one is present, so a property-less layout
         * yields a single entry.
         */
        override fun pagePropertiesThatImpactVisibility(): List<PageProperty> =
            buildList {
                add(this@Layout)
                this@Layout.property?.let { add(it) }
            }

        companion object CREATOR : Parcelable.Creator<Layout> {
            override fun createFromParcel(parcel: Parcel): Layout {
                // Values are read positionally in constructor order, matching writeToParcel: id,
                // then property, padding, action, background and size, then alignment, ratio and
                // visibility mode as strings.
                return Layout(
                    parcel.readString(),
                    parcel.readParcelable(Layout::class.java.classLoader),
                    parcel.readParcelable(Layout::class.java.classLoader),
                    parcel.readParcelable(Layout::class.java.classLoader),
                    parcel.readParcelable(Layout::class.java.classLoader),
                    parcel.readParcelable(Layout::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<Layout?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeParcelable(property, flags)
            parcel.writeParcelable(padding, flags)
            parcel.writeParcelable(action, flags)
            parcel.writeParcelable(background, flags)
            parcel.writeParcelable(size, flags)
            parcel.writeString(_alignment)
            parcel.writeString(ratio)
            parcel.writeString(_visibilityMode)
        }
    }

    companion object CREATOR : Parcelable.Creator<PageParentStack> {
        const val TYPE = "stack"

        override fun createFromParcel(parcel: Parcel): PageParentStack {
            return PageParentStack(
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(PageParentStack::class.java.classLoader),
                parcel.readParcelable(PageParentStack::class.java.classLoader),
                parcel.readParcelable(PageParentStack::class.java.classLoader),
                parcel.readInt().takeIf { it != 0 }?.let {
                    // A 0 flag means _children was null. Otherwise a count follows, then for each
                    // entry a 0 or 1 flag, and after a 1 that Layout's own fields. For example,
                    // [A, null] is written as 1, 2, 1, A's fields, 0.
                    val count = parcel.readInt()
                    ArrayList<Layout?>(count).apply {
                        repeat(count) {
                            // Layout fields are read directly through its creator with no class
                            // header, because writeToParcel calls the child's writeToParcel rather
                            // than writeParcelable.
                            add(parcel.readInt().takeIf { it != 0 }?.let { Layout.createFromParcel(parcel) })
                        }
                    }
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PageParentStack?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no special contents such as file descriptors are flagged for this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeParcelable(contentPadding, flags)
        parcel.writeParcelable(divider, flags)
        parcel.writeParcelable(contentBackground, flags)
        // The null case writes only the 0 flag and no count, which createFromParcel relies on to
        // skip the whole list.
        if (_children == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(_children.size)
            _children.forEach {
                // Null entries are kept as a 0 flag so the list size and entry positions survive
                // the round trip.
                if (it == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // Written last because createFromParcel reads the visibility string after the child list.
        parcel.writeString(_visibilityMode)
    }
}
