/*
 * Extension helpers keep blog filter state consistent: one drops the selected filters whose keys
 * belong to the current filter options, and the other rebuilds nested category labels by appending
 * a suffix computed from the selected filters.
 */
package com.ixlato.lib.blog.ui.filter

import com.ixlato.lib.milton.common.filter.CommonFilterNested
import com.ixlato.lib.milton.paramvalue.FilterParamValue

/**
 * A null shouldEnableApply keeps the current apply-button flag, and selections whose keys no
 * current option owns survive the clear.
 */
internal fun BlogFilterViewModel.State.clearSelectedFilters(
    shouldEnableApply: Boolean? = null
): BlogFilterViewModel.State = copy(
    selectedFilters = selectedFilters.filterNot { selectedFilter ->
        filterOptions.filters.any { commonFilterItem ->
            commonFilterItem.filterKeys.contains(selectedFilter.key)
        }
    }.toSet(),
    showApplyButton = shouldEnableApply ?: showApplyButton
)

internal fun CommonFilterNested.getUpdatedFilterSuffix(
    selectedFilters: Set<FilterParamValue>
) = copy(
    children = children?.map {
        it?.copy(
            category = it.category?.copy(
                value = if (selectedFilters.isEmpty()) {
                    "${it.category?.value}"
                } else {
                    "${it.category?.value} ${it.suffix(selectedFilters)}"
                }
            )
        )
    }
)

internal fun CommonFilterNested.NestedListItems.suffix(selectedFilters: Set<FilterParamValue>): String {
    val selectedFiltersSum = selectedFilters
        .filter { selectedFilter ->
            filter?.filters?.flatMap { it.filterKeys }?.contains(selectedFilter.key) == true
        }
        .sumOf {
            it.count()
        }
    // The suffix appears only when categorySuffix contains {num}; for example, "{num} selected"
    // with counts 2 and 1 becomes "3 selected", and otherwise the result is empty.
    return categorySuffix
        ?.takeIf { it.contains("{num}") }
        ?.replace("{num}", "$selectedFiltersSum")
        .orEmpty()
}
