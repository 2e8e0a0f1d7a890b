/*
 * Handles a search submitted from the keyboard by passing the filter set and the optional
 * suggested search to the view model.
 */
package com.ixlato.lib.gozio.ui.main

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue

private class GozioMainSearchFromIme(
    private val viewModel: GozioMainViewModel
) : (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit {
    /**
     * The view model takes the arguments in the opposite order: filters first, then the suggested
     * search.
     */
    override fun invoke(search: GozioStyle.SuggestedSearch?, searchQuery: Set<FilterParamValue>) = viewModel.onSearchFromIme(searchQuery, search)
}
