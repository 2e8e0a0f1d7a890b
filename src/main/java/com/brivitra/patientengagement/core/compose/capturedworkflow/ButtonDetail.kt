package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * ButtonDetail class is created to capture the details of a button:
 * its text, click action, type, priority, tone and optional disabled state
 */
data class ButtonDetail(
    val text: String,
    val action: () -> Unit,
    val buttonType: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    val priority: ButtonPriority = ButtonPriority.PRIMARY,
    val tone: ButtonTone = ButtonTone.POSITIVE,
    val isDisabled: MutableState<Boolean>? = null,
)
