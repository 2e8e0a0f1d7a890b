/*
 * Builds completed search params by pairing a search's result list with the view type and search
 * params fixed when this factory was made.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.db.model.GozioSearchResultItem

/**
 * Returns completed search params
 * given [searchParams]
 */
private class CompletedSearchParamsFactory(
    private val viewTypeAtTimeOfSearch: GozioViewType,
    private val searchParams: GozioMainViewModel.SearchParams
) : (List<GozioSearchResultItem>) -> GozioMainViewModel.CompletedSearchParams {
    /**
     * The view type comes from construction, not from when results arrive, so a later view change
     * does not alter it.
     */
    override fun invoke(
        searchResults: List<GozioSearchResultItem>
    ) = GozioMainViewModel.CompletedSearchParams(
        searchResults,
        viewTypeAtTimeOfSearch,
        searchParams
    )
}
