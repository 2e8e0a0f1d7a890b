/*
 * Models a nested filter entry that Moshi parses from JSON and that can be passed as a Parcelable.
 * At construction it flattens the filter keys of every child's filter into one list. It renders by
 * delegating to CommonFilterNestedView, passing on only nested-filter clicks.
 *
 * Renders a nested filter group: a full-width header, then one clickable row per child, each
 * showing its category and a chevron. Taps report the child's filter to the caller's onClick, so
 * selection state lives with the caller. The caller's modifier is applied to the column only.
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.ui.Alignment
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose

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

@Composable
fun CommonFilterNestedView(modifier: Modifier, commonFilterNested: CommonFilterNested, onClick: (CommonFilter) -> Unit) {
    // The header is emitted before the Column, so it lands in the caller's layout, not inside the
    // padded column.
    CommonFilterSelectHeaderView(modifier = Modifier.fillMaxWidth(), header = commonFilterNested.header, isClickable = true)
    Column(modifier) {
        commonFilterNested.children?.forEach {
            // Null entries, and a null children list, are skipped, so no row is drawn for them.
            it?.run { NestedChildrenRow(Modifier, it , onClick)}
        }
    }
}

@Composable
fun NestedChildrenRow(modifier: Modifier, nestedListItem: CommonFilterNested.NestedListItems, onClick: (CommonFilter) -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CommonSize.large)
            .clickable { nestedListItem.filter?.run(onClick) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no category the row shows only the chevron; its test tag comes from the category's
        // value.
        nestedListItem.category?.let {
            it.toCompose(
                Modifier.addSemanticsTestTag(nestedListItem.category.value)
            )
        }
        // Decorative only, so screen readers get no description.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier
                .wrapContentSize(align = Alignment.TopEnd),
        )
    }
}
