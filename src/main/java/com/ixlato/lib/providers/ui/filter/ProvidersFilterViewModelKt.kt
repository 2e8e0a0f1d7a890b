/*
 * Builds a copy of the state without the selections owned by the shown filters.
 */
package com.ixlato.lib.providers.ui.filter

fun ProvidersFilterViewModel.State.clearSelectedFilters(): ProvidersFilterViewModel.State? {
    // Values whose key no filter owns survive, so selected a and x with filter key a leaves x.
    val newSelected = selected.minus(
        selected.filter { fromSelected ->
            filterStyle.filters.any { style ->
                style.filterKeys.contains(fromSelected.key)
            }
        }
    ).toSet()
    return copy(selected = newSelected, enabledApplyButton = true)
}
