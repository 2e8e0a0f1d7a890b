/*
 * Holds one page-builder page decoded by Moshi and lets it travel between Android components as a
 * Parcelable. Raw header, content and footer lists and the scroll flag stay as nullable fields,
 * and lazy properties expose them with null items dropped or a false default. writeToParcel and
 * CREATOR must agree field for field: nullable lists, the boolean and the map are written as a
 * presence int, then size and elements, and are read back in the same order.
 *
 * updatePageBasedOnVisibilities trims header, content and footer down to what the provider reports as visible, recursing into container components.
 */
package com.ixlato.lib.pagebuilder.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.pagebuilder.components.ChildPropertyParent
import com.ixlato.lib.pagebuilder.components.ChildPropertyParentCopyable
import com.ixlato.lib.pagebuilder.components.PageParentLayout
import com.ixlato.lib.pagebuilder.components.PageParentLayoutCopyable
import com.squareup.moshi.Json

/**
 * Every field has a default, so Moshi can build a page when any JSON key is missing; data class
 * equality and copy cover only these constructor fields, not the lazy views.
 */
data class PageBuilderPage(
        @Json(name = "header") val _header: List<PageProperty?>? = emptyList(),
        // Exposed through the non-null filtered lazy property below.
        @Json(name = "content") private val _content: List<PageProperty?>? = emptyList(),
        // Exposed through the non-null lazy property below.
        @Json(name = "show_content_scroll_indication") private val _showContentScrollIndication: Boolean? = null,
        @Json(name = "footer") private val _footer: List<PageProperty?>? = emptyList(),
        @Json(name = "divider") val divider: CommonDivider? = null,
        @Json(name = "background") val background: CommonBackground? = null,
        @Json(name = "id") val id: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "analytic_name_prefix") val analyticNamePrefix: String? = null,
        @Json(name = "analytic_additional_params") val analyticAdditionalParams: Map<String, String>? = null ): Parcelable {

    // Defaults to false when the value is absent.
    val showContentScrollIndication by lazy(LazyThreadSafetyMode.NONE) {
        // NONE mode takes no lock, so concurrent first reads may each run this block, yielding the
        // same value.
        _showContentScrollIndication ?: false
    }

    // Null items are dropped; computed once on first access.
    val header by lazy(LazyThreadSafetyMode.NONE) {
        // Stays null when the raw list is null; for example [a, null, b] becomes [a, b].
        _header?.filterNotNull()
    }

    // Null items are dropped; computed once on first access.
    val content by lazy(LazyThreadSafetyMode.NONE) {
        _content?.filterNotNull()
    }

    // Null items are dropped; computed once on first access.
    val footer by lazy(LazyThreadSafetyMode.NONE) {
        _footer?.filterNotNull()
    }

    /**
     * Fields go out in constructor order, and createFromParcel reads exactly this sequence, so
     * adding or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag keeps null and empty distinct: null writes only 0, while an empty list writes 1
        // then size 0.
        if (_header == null){
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(_header.size)
            for (temp in _header){
                // Null elements are written too and read back as null, so the raw list keeps its
                // size.
                parcel.writeParcelable(temp, flags)
            }
        }

        if (_content == null){
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(_content.size)
            for (temp in _content){
                parcel.writeParcelable(temp, flags)
            }
        }

        // Three states in at most two ints: null is 0, true is 1 then 1, false is 1 then 0.
        if (_showContentScrollIndication == null){
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (_showContentScrollIndication) 1 else 0)
        }

        if (_footer == null){
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(_footer.size)
            for (temp in _footer){
                parcel.writeParcelable(temp, flags)
            }
        }

        // No presence flag here, because writeParcelable and writeString encode null themselves.
        parcel.writeParcelable(divider, flags)
        parcel.writeParcelable(background, flags)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(analyticNamePrefix)

        // Written as flag, count, then key and value per entry in iteration order; for example
        // {a=1} writes 1, 1, "a", "1".
        if (analyticAdditionalParams == null){
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(analyticAdditionalParams.size)
            for (temp in analyticAdditionalParams.entries){
                parcel.writeString(temp.key)
                parcel.writeString(temp.value)
            }
        }
    }

    override fun describeContents() = 0

    companion object {

        // Placeholder page without any content.
        internal val EMPTY = PageBuilderPage(title = "page builder empty")

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PageBuilderPage> = object : Parcelable.Creator<PageBuilderPage> {
            override fun createFromParcel(parcel: Parcel): PageBuilderPage {
                // Kotlin evaluates these arguments left to right, so the parcel reads happen in
                // the same order writeToParcel wrote the fields.
                return PageBuilderPage(
                        if (parcel.readInt() == 0) null
                        else {
                            val headerSize = parcel.readInt()
                            // The list is sized from the count read after the flag, and each
                            // element uses this class's loader to resolve PageProperty types.
                            val headerType = ArrayList<PageProperty?>(headerSize)
                            for ( i in 0 until headerSize ) {
                                headerType.add(
                                        parcel.readParcelable<PageProperty>(PageBuilderPage::class.java.classLoader)
                                )
                            }
                            headerType
                        },
                        if (parcel.readInt() == 0) null
                        else {
                            val contentSize= parcel.readInt()
                            val contentType = ArrayList<PageProperty?>(contentSize)
                            for ( i in 0 until contentSize ) {
                                contentType.add(
                                        parcel.readParcelable<PageProperty>(PageBuilderPage::class.java.classLoader)
                                )
                            }
                            contentType
                        },
                        if (parcel.readInt() == 0) null
                        else { parcel.readInt() != 0 },
                        if (parcel.readInt() == 0) null
                        else {
                            val footerSize = parcel.readInt()
                            val footerType = ArrayList<PageProperty?>(footerSize)
                            for ( i in 0 until footerSize ) {
                                footerType.add(
                                        parcel.readParcelable<PageProperty>(PageBuilderPage::class.java.classLoader)
                                )
                            }
                            footerType
                        },
                        parcel.readParcelable<CommonDivider>(PageBuilderPage::class.java.classLoader),
                        parcel.readParcelable<CommonBackground>(PageBuilderPage::class.java.classLoader),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null
                        else {
                            val analyticAdditionalParamsSize = parcel.readInt()
                            // The map is built with nullable types because readString may return
                            // null, then cast to the declared non-null types without a runtime
                            // check.
                            @Suppress("UNCHECKED_CAST")
                            (LinkedHashMap<String?, String?>(analyticAdditionalParamsSize).apply {
                                for ( i in 0 until analyticAdditionalParamsSize) {
                                    // The key is read before the value, matching the write order,
                                    // and LinkedHashMap keeps entries in that written order.
                                    put(parcel.readString(), parcel.readString())
                                }
                            } as Map<String, String>)
                        }
                )
            }

            // Returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<PageBuilderPage?> {
                return arrayOfNulls(size)
            }

        }
    }

}

fun PageBuilderPage.updatePageBasedOnVisibilities(
    pbProvider: PageBuilderProvider,
): PageBuilderPage {
    // A null section stays null, and a section whose list filtering returns null also becomes null
    // in the copy.
    return copy(
        _header = header?.filterVisibleHelper(pbProvider),
        _content = content?.filterVisibleHelper(pbProvider),
        _footer = footer?.filterVisibleHelper(pbProvider),
    )
}

private fun List<PageProperty>.filterVisibleHelper(
    pbProvider: PageBuilderProvider,
): List<PageProperty>? {
    val result = mutableListOf<PageProperty>()
    // First iteration to check atomic and transitive.
    for (item in this) {
        val isVisible = pbProvider.isVisible(item)
        when (item.visibilityMode) {
            PageVisibilityMode.ATOMIC -> {
                if (isVisible) {
                    result.add(item)
                }
            }
            PageVisibilityMode.TRANSITIVE -> {
                if (!isVisible) {
                    // One hidden TRANSITIVE item voids the whole list, so the section or parent
                    // container holding it disappears too.
                    return null
                }
                result.add(item)
            }
            // Items with any other visibility mode are dropped.
            else -> {}
        }
    }

    // Second iteration to transform recursively.
    val recurResult = mutableListOf<PageProperty>()
    for (item in result) {
        // An item whose own filtering yields null is simply left out and does not fail the list.
        item.filterVisibleHelper(pbProvider)?.let(recurResult::add)
    }
    return recurResult
}

private fun PageProperty.filterVisibleHelper(
    pbProvider: PageBuilderProvider,
): PageProperty? {
    if (this is ChildPropertyParent && this is ChildPropertyParentCopyable<*>) {
        // A container with no children is removed instead of being copied empty.
        if (children.isEmpty()) {
            return null
        }
        val newChildren = children.filterVisibleHelper(pbProvider) ?: return null
        return copy(newChildren)
    } else if (this is PageParentLayout && this is PageParentLayoutCopyable<*>) {
        // A layout survives even when its single child filters to null, and copy then receives
        // null.
        val newChild = property?.filterVisibleHelper(pbProvider)
        return copy(newChild)
    } else {
        return this
    }
}
