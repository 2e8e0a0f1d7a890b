/*
 * Keeps the summary screen's state in a Compose state holder and saves a summary at most once per
 * view model. save checks the savedSummary flag and, if it is false, launches a coroutine in
 * viewModelScope that sets the flag and then calls the provider.
 */
package com.ixlato.lib.patientSimplifier.ui.summary

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.patientSimplifier.domain.PastSummariesProvider
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import kotlinx.coroutines.launch

internal class SummaryViewModel(
    private val pastSummariesProvider: PastSummariesProvider,
) : ViewModel() {

    /**
     * Backed by mutableStateOf, so Compose code that reads state recomposes when setState replaces
     * it.
     */
    private val stateHolder = mutableStateOf(SummaryState())

    private fun setState(state: SummaryState) {
        stateHolder.value = state
    }

    val state get() = stateHolder.value

    fun save(summary: Summary) {
        if (state.savedSummary.not()) {
            viewModelScope.launch {
                // The flag is set before the provider call, so later save calls skip the write
                // even if this one fails.
                setState(
                    state.copy(
                        savedSummary = true
                    )
                )
                pastSummariesProvider.savePastSummary(
                    summary = summary
                )
            }
        }
    }
}
