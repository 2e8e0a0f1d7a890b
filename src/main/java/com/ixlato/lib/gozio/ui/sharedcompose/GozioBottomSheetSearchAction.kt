/*
 * Handles search-field actions by forwarding only IME submissions, together with the suggested
 * search that was selected and the updated filter set.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.updateParam

internal class GozioBottomSheetSearchAction(
    private val onSearchIME: (GozioStyle.SuggestedSearch?, Set<FilterParamValue>) -> Unit,
    private val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
    private val currentSearch: Set<FilterParamValue>,
) : (CommonSearchField.Action) -> Unit {
    override fun invoke(it: CommonSearchField.Action) {
        // Every other action kind is ignored and does not trigger a search.
        if (it is CommonSearchField.Action.PerformImeAction) {
            // The action's param is merged through updateParam, so the selection and filters
            // captured at construction go out with it.
            onSearchIME(selectedSuggestedSearch, currentSearch.updateParam(it.param))
        }
    }
}
