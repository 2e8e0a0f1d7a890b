/*
 * Shares the current filter selection through a BehaviorRelay, so each new subscriber immediately
 * receives the latest value. The relay starts from the SavedStateHandle entry, or from
 * defaultCommonFilterResult when none exists. handleActivityResult stores a newly returned result
 * under that entry and pushes it into the relay, and onCleared writes the relay's value back under
 * the same key.
 */
package com.ixlato.lib.blog.ui.filter

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.common.filter.defaultCommonFilterResult
import com.jakewharton.rxrelay2.BehaviorRelay

class BlogFilterSharedViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    internal val newFilterSelectionRelay: BehaviorRelay<CommonFilterResult> = BehaviorRelay.createDefault(
        savedStateHandle[STATE_FILTER_RESULT] ?: defaultCommonFilterResult
    )

    /**
     * Cancelled results, results without data, and missing or wrongly typed extras are ignored. In
     * those cases the relay keeps its previous selection.
     */
    fun handleActivityResult(result: ActivityResult) {
        (if (result.resultCode == Activity.RESULT_OK) result.data else null)
            ?.let { resultData ->
                val resultParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    resultData.getParcelableExtra("filters_result", CommonFilterResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    resultData.getParcelableExtra<Parcelable>("filters_result") as? CommonFilterResult
                }

                if (resultParams != null) {
                    onFiltersUpdated(resultParams)
                }
            }
    }

    private fun onFiltersUpdated(filters: CommonFilterResult) {
        savedStateHandle[STATE_FILTER_RESULT] = filters
        newFilterSelectionRelay.accept(filters)
    }

    override fun onCleared() {
        super.onCleared()

        // Stores the selection so a later instance built from this handle seeds its relay with it.
        savedStateHandle[STATE_FILTER_RESULT] = newFilterSelectionRelay.value
    }

    companion object {

        private const val STATE_FILTER_RESULT = "state_filter_result"
    }
}
