/*
 * Hosts the view-based CoreButton inside Compose through AndroidView. The factory builds the view
 * once with every parameter, and the update block applies the same parameters again on
 * recomposition, so later changes to text, enabled state, styling or onClick reach that view.
 */
package com.brivitra.patientengagement.core.compose.button

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    enabled: Boolean = true,
    text: String,
    textColorOverride: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null
) {
    // Runs only when AndroidView first creates the view.
    fun createButton(context: Context): CoreButton {
        return CoreButton(context).apply {
            this.type = type
            // The view takes a disabled flag, so enabled = true passes false.
            setDisabled(!enabled)
            this.text = text
            // A Compose Color is converted to an ARGB int, and null leaves no override.
            this.textColorOverride = textColorOverride?.toArgb()
            this.priority = priority
            this.tone = tone
            this.themeOverride = theme
            setOnClickListener { onClick() }
        }
    }

    // Must set every field that createButton sets, or a later change to a missing field never
    // reaches the view.
    fun CoreButton.applyState() {
        this.type = type
        setDisabled(!enabled)
        this.text = text
        this.textColorOverride = textColorOverride?.toArgb()
        this.priority = priority
        this.tone = tone
        this.themeOverride = theme
        // Registering again replaces the View's earlier listener, so clicks call the latest
        // onClick lambda.
        setOnClickListener { onClick() }
    }

    val semanticsModifier = modifier.semantics {
        role = Role.Button
    }

    AndroidView(
        modifier = semanticsModifier,
        factory = { context -> createButton(context) },
        update = { button -> button.applyState() }
    )
}
