/*
 * Selects the nullable debounce flag from search params, passing null through unchanged when the
 * params leave it unset.
 */
package com.ixlato.lib.gozio.ui.main

/**
 * Returns whether this search params should be debounced based off [GozioMainViewModel.SearchParams.shouldDebounce].
 */
private object ShouldDebounceSelector : (GozioMainViewModel.SearchParams) -> Boolean? {
    override fun invoke(
        params: GozioMainViewModel.SearchParams
    ) = params.shouldDebounce
}
