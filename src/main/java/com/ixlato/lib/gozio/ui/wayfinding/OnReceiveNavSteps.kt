/*
 * Turns SDK navigation steps into display steps styled from the current wayfinding style and
 * publishes them as a new state.
 */
package com.ixlato.lib.gozio.ui.wayfinding

import com.ixlato.lib.gozio.ui.wayfinding.model.GozioWayfindingStep
import com.goziohealth.map.GZMNavStepInfo

/**
 * Reloads the nav step icons and text
 */
internal suspend fun GozioWayfindingViewModel.onReceiveNavSteps(
    navSteps: List<GZMNavStepInfo>
) {
    // The output keeps the input's order and length, and the last step gets null as its next step.
    val updatedSteps: List<GozioWayfindingStep> = navSteps.mapIndexed { index, navStep ->
        // The text is resolved against the following step, if there is one
        val text = sharedRepository.processNavStepInfoText(
            currentState.sdkMapData?.mapSiteId ?: -1,
            navStep.toSharedModel(),
            navSteps.getOrNull(index + 1)?.toSharedModel()
        )
        // With no wayfindingStyle set, every style field is null, and only index 0 is marked as
        // the first step.
        GozioWayfindingStep(
            isFirstStep = index == 0,
            backgroundColor = currentState.wayfindingStyle?.backgroundColor,
            icon = currentState.wayfindingStyle?.let { it.getIconFromIndex(navStep.iconIndex) },
            colorActive = currentState.wayfindingStyle?.navStepStyles?.colorActive,
            colorInactive = currentState.wayfindingStyle?.navStepStyles?.colorInactive,
            text = text,
            textStyle = currentState.wayfindingStyle?.navStepStyles?.navStepTextStyle
        )
    }
    // Emits a copy of the state with the whole step list replaced.
    stateSubject.onNext(currentState.copy(steps = updatedSteps))
}
