/*
 * Models a page-builder row container that Moshi reads from JSON, holding optional padding,
 * divider, background and spacing plus a list of child Layout slots that each wrap one
 * PageProperty. The raw JSON fields _children and _visibilityMode stay private, and the public
 * children and visibilityMode values are derived from them when first needed. Rendering hands the
 * row to the Compose PageParentRow view, while each Layout renders its own property. The outer
 * class writes its Parcel by hand, so writeToParcel and CREATOR must keep the same field order,
 * while Layout is handled by @Parcelize.
 */
package com.ixlato.lib.pagebuilder.api.response.parent

import android.os.Parcel
import android.os.Parcelable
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
import com.ixlato.lib.pagebuilder.compose.parent.PageParentRow as PageParentRowView
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import kotlin.jvm.JvmField

/**
 * Every parameter has a default, so any JSON key may be missing, and a missing visibility_mode
 * becomes the DEFAULT mode's apiValue.
 */
data class PageParentRow(
    @Json(name = "id") override val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "padding") override val contentPadding: CommonPadding? = null,
    @Json(name = "divider") val divider: CommonDivider? = null,
    @Json(name = "background") override val contentBackground: CommonBackground? = null,
    @Json(name = "spacing") val spacing: Int? = null,
    @Json(name = "children") private val _children: List<Layout?>? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : ChildPropertyParent, ChildPropertyParentCopyable<PageParentRow>, Parcelable {
    /**
     * Only the raw _visibilityMode string is written to the Parcel, so this value is parsed again
     * whenever createFromParcel builds a new row.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    // Only children that actually carry a property are rendered
    @IgnoredOnParcel
    override val children: List<Layout> by lazy(LazyThreadSafetyMode.NONE) {
        // A null list gives an empty list, null slots are dropped, and then slots without a
        // property are dropped, so [A(prop), null, B(no prop)] becomes [A]; the result is computed
        // once on first access, with no locking.
        _children?.filterNotNull()?.filter { it.property != null }
            ?: emptyList()
    }
    /**
     * The row has no action of its own, so clicks come from each child's commonAction.
     */
    override val commonAction: CommonAction? = null

    /**
     * Only the children change and all other fields are kept; entries that are not Layout are
     * dropped, and a null list leaves _children null, so children becomes empty.
     */
    override fun copy(list: List<PageProperty>?) : PageParentRow {
        return copy(_children = list?.mapNotNull { (it as? Layout)?.copy() })
    }

    /**
     * Returns the row itself, then its TRANSITIVE children in order, taken from the filtered
     * children, so null or property-less slots never appear.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        val tree = mutableListOf<PageProperty>()
        tree.add(this)
        tree.addAll(children.filter { it.visibilityMode == PageVisibilityMode.TRANSITIVE })
        return tree
    }

    @Composable
    override fun toCompose(modifier: Modifier, onFlow: (Mvvm.Flow) -> Unit, childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit) {
        // The Compose view receives the whole row and reads its fields and children itself.
        PageParentRowView(this, modifier, onFlow, childOnClick)
    }

    /**
     * One slot of the row, holding a single property with its own padding, action, background,
     * size, alignment and ratio.
     */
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
        @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
    ) : PageParentLayout, PageParentLayoutCopyable<Layout>, Parcelable {
        @IgnoredOnParcel
        override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

        /**
         * All fields are passed by position, so this order must follow the constructor's parameter
         * order or values would land in the wrong fields.
         */
        override fun copy(property: PageProperty?): Layout {
            return copy(this.id, property, this.padding, this.action, this.background, this.size, this._alignment, this.ratio, this._visibilityMode)
        }

        /**
         * Alignment.Center is given as the fallback for the raw alignment string.
         */
        @IgnoredOnParcel
        val alignment: Alignment by parseAlignmentWithFallback(_alignment, Alignment.Center)

        override val commonAction: CommonAction?
            get() = this.action

        @Composable
        override fun toCompose(modifier: Modifier, onFlow: (Mvvm.Flow) -> Unit, childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit) {
            // When property is null, the slot draws nothing.
            property?.toCompose(modifier = modifier, onFlow = onFlow, childOnClick = childOnClick)
        }

        /**
         * Returns the slot, followed by its property when one is present.
         */
        override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
            val tree = mutableListOf<PageProperty>()
            tree.add(this)
            property?.let { tree.add(it) }
            return tree
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The layout is id, type, padding, divider, background, spacing, children and visibility
     * string, and createFromParcel reads them in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(type)
        writeParcelable(contentPadding, flags)
        writeParcelable(divider, flags)
        writeParcelable(contentBackground, flags)
        // A nullable Int is written as a presence flag followed by its value, so spacing 8 becomes
        // 1, 8 and null becomes 0.
        if (spacing == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(spacing)
        }
        // The raw list is written, including null and property-less slots, so a round trip keeps
        // the full list and the children filter runs again after reading.
        if (_children == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(_children.size)
            for (item in _children) {
                if (item == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    item.writeToParcel(parcel, flags)
                }
            }
        }
        writeString(_visibilityMode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageParentRow> = object : Parcelable.Creator<PageParentRow> {
            // Each read must line up with the matching write in writeToParcel, because the Parcel
            // carries no field names.
            override fun createFromParcel(parcel: Parcel): PageParentRow = with(parcel) {
                PageParentRow(
                    id = readString(),
                    type = readString(),
                    contentPadding = readParcelable(PageParentRow::class.java.classLoader),
                    divider = readParcelable(PageParentRow::class.java.classLoader),
                    contentBackground = readParcelable(PageParentRow::class.java.classLoader),
                    spacing = if (readInt() == 0) null else readInt(),
                    _children = if (readInt() == 0) {
                        null
                    } else {
                        // The size comes first, then each item has a 0/1 flag, which mirrors the
                        // write loop.
                        val size = readInt()
                        val decodedList = buildList {
                            repeat(size) {
                                add(if (readInt() == 0) {
                                    null
                                } else {
                                    // The generated Layout creator is used directly because items
                                    // were written with writeToParcel, which adds no class-name
                                    // header.
                                    parcelableCreator<Layout>().createFromParcel(parcel)
                                })
                            }
                        }
                        decodedList
                    },
                    _visibilityMode = readString()
                )
            }

            override fun newArray(size: Int): Array<PageParentRow?> = arrayOfNulls(size)
        }

        const val TYPE = "row"
    }
}
