/*
 * Clears only the selections whose key belongs to a shown filter and enables apply. For example,
 * selected keys a and z with filter keys a and b keep only z.
 */
@file:JvmName("GozioFiltersViewModelKt")

package com.ixlato.lib.gozio.ui.filters

fun GozioFiltersViewModel.State.clearSelectedFilters(): GozioFiltersViewModel.State {
    val selectedFiltersWithoutCurrent = this.selected.filter { selectedItem ->
        this.filterStyle.filters.none { filter ->
            filter.filterKeys.any { it == selectedItem.key }
        }
    }
    return this.copy(
        selected = selectedFiltersWithoutCurrent.toSet(),
        enabledApplyButton = true
    )
}
