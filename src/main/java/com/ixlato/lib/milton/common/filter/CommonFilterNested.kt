/*
 * Models a nested filter entry that Moshi parses from JSON and that can be passed as a Parcelable.
 * At construction it flattens the filter keys of every child's filter into one list. It renders by
 * delegating to CommonFilterNestedView, passing on only nested-filter clicks.
 */
package com.ixlato.lib.milton.common.filter

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * filterKeys is skipped when parcelling and rebuilt by the constructor on unparcel, so it always
 * matches children; null children, filters or filter lists add nothing.
 */
@Parcelize
data class CommonFilterNested(
    @Json(name = "type")
    private val type: String = TYPE,
    @Json(name = "header")
    val header: CommonText? = null,
    @Json(name = "children")
    val children: List<NestedListItems?>? = null
) : CommonFilterItem {

    // Keys of all filters contained in the nested children
    @IgnoredOnParcel
    override val filterKeys: List<String> = children?.mapNotNull { item ->
        item?.filter?.filters?.map { filter -> filter.filterKeys }
    }
        ?.flatten()
        ?.flatten()
        ?: emptyList()

    @Composable
    override fun createComposable(
        modifier: Modifier,
        selectedFilters: Set<FilterParamValue>,
        onFilterUpdated: (FilterParamValue) -> Unit,
        onNestedFilterClick: ((CommonFilter) -> Unit)?
    ) {
        // Selected filters and onFilterUpdated are not passed on. remember, keyed on
        // onNestedFilterClick, keeps one wrapper lambda across recompositions, and a null callback
        // makes clicks a no-op.
        CommonFilterNestedView(
            modifier = modifier,
            commonFilterNested = this,
            onClick = remember<(CommonFilter) -> Unit>(onNestedFilterClick) {
                { onNestedFilterClick?.invoke(it) }
            }
        )
    }

    /**
     * One child row, made of an optional category label, a suffix string and the filter it opens.
     */
    @Parcelize
    data class NestedListItems(
        @Json(name = "category")
        val category: CommonText? = null,
        @Json(name = "category_suffix")
        val categorySuffix: String? = null,
        @Json(name = "filter")
        val filter: CommonFilter? = null
    ) : Parcelable {

        companion object {
            const val SUFFIX_KEY = "{num}"
        }
    }

    companion object {
        /**
         * Default for the private type field when none is given.
         */
        const val TYPE = "nested"
    }
}
