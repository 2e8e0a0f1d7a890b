/*
 * Loads past summaries once, when the view model is created, and exposes them as
 * Compose-observable state.
 */
package com.ixlato.lib.patientSimplifier.ui.pastsummary

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixlato.lib.patientSimplifier.domain.PastSummariesProvider

import kotlinx.coroutines.launch

internal class PastSummariesViewModel(private val pastSummariesProvider: PastSummariesProvider) :
    ViewModel() {
    /**
     * Replaced as a whole through copy, so Compose readers recompose when the list arrives.
     */
    var state by mutableStateOf(PastSummariesState())

    init {
        getSavedList()
    }

    private fun getSavedList() {
        // The load runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            val response = pastSummariesProvider.getPastSummaries()
            state = state.copy(list = response.summaries)
        }
    }
}
