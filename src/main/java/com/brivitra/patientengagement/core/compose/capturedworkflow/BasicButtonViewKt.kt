/*
 * Stacks one full-width Android CoreButton per ButtonDetail in a column. The factory builds each
 * button once with its text, type, priority, tone and click action. The update callback re-applies
 * the disabled state on recomposition, and because it reads the MutableState there, the button
 * follows later changes to it.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun BasicButtonView(
    buttons: List<ButtonDetail>
) {
    Column {
        // Spacers go only between buttons: three buttons give spacers before indices 1 and 2, two
        // in all, and an empty list draws nothing.
        buttons.forEachIndexed { index, button ->
            if (index > 0) {
                Spacer(modifier = Modifier.padding(vertical = 4.dp))
            }
            AndroidView(
                factory = { context ->
                    createButton(button, context)
                },
                modifier = Modifier.fillMaxWidth(),
                update = {
                    applyDisabledState(button, it)
                }
            )
        }
    }
}

private fun applyDisabledState(
    detail: ButtonDetail,
    it: CoreButton
) {
    // A null isDisabled means the button is never disabled.
    it.setDisabled(detail.isDisabled?.value ?: false)
}

private fun createButton(
    detail: ButtonDetail,
    context: android.content.Context
): CoreButton {
    return CoreButton(context).apply {
        this.type = detail.buttonType
        this.text = detail.text
        priority = detail.priority
        tone = detail.tone
        setOnClickListener {
            detail.apply {
                action()
            }
        }
    }
}
