package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * Button content of the clipped preview: a positive action and a neutral tertiary action.
 */
internal fun capturedWorkflowPreviewClippedButtons(loadingState: MutableState<Boolean>): @Composable () -> Unit = {
    val posButton = ButtonDetail("Positive Action", {}, isDisabled = loadingState)
    val neutralButton = ButtonDetail("Neutral Action", {}, priority = ButtonPriority.TERTIARY, tone = ButtonTone.NEUTRAL, isDisabled = loadingState)
    BasicButtonView(listOf(posButton, neutralButton))
}
