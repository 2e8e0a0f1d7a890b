/*
 * Shows a three-button confirmation dialog before a share action, or skips the dialog when
 * shouldAskBeforeShare returns false. The dialog is left only through hideAlert or
 * handleShareChoice. Declining or dismissing just hides it, while both accepting buttons hide it
 * and then call onAllowShare, and the first of them also calls onAppResume beforehand.
 * isPresentedState belongs to the caller, and this code only ever sets it to false.
 */
package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun ShareWarningAlert(
    isPresentedState: MutableState<Boolean>,
    theme: IPETheme?,
    onAllowShare: () -> Unit,
) {
    val shouldAsk = shouldAskBeforeShare()
    if (shouldAsk) {
        // Dismissing with back or an outside tap goes only to hideAlert, the same as the No
        // button, so onAllowShare is not called.
        AlertDialog(
            onDismissRequest = { hideAlert(isPresentedState) },
            buttons = {
                Column(
                    verticalArrangement = Arrangement.Center,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    CoreButton(
                        modifier = Modifier.padding(2.dp),
                        priority = ButtonPriority.TERTIARY,
                        text = stringResource(R.string.wp_generic_file_share_warning_yes_dont_ask_again),
                        tone = ButtonTone.NEUTRAL,
                        onClick = { handleShareChoice(onAllowShare, isPresentedState, true) },
                        theme = theme
                    )
                    // Plain yes passes false, so the share goes ahead without the onAppResume
                    // call.
                    CoreButton(
                        modifier = Modifier.padding(2.dp),
                        priority = ButtonPriority.TERTIARY,
                        text = stringResource(R.string.wp_core_generic_yes),
                        tone = ButtonTone.NEUTRAL,
                        onClick = { handleShareChoice(onAllowShare, isPresentedState, false) },
                        theme = theme
                    )
                    // Declining only clears the state, and onAllowShare never runs for this
                    // choice.
                    CoreButton(
                        modifier = Modifier.padding(2.dp),
                        priority = ButtonPriority.TERTIARY,
                        text = stringResource(R.string.wp_core_generic_no),
                        tone = ButtonTone.NEGATIVE,
                        onClick = { hideAlert(isPresentedState) },
                        theme = theme
                    )
                }
            },
            text = { stringText(text = stringResource(R.string.wp_generic_file_share_warning, resolveFileName())) }
        )
    } else {
        // Without the dialog, the state is cleared and the share callback runs at once, inside
        // composition rather than from a click.
        setPresented(isPresentedState, false)
        onAllowShare()
    }
}

private fun setPresented(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Shared exit for dismiss, No and both yes paths.
 */
private fun hideAlert(state: MutableState<Boolean>) {
    setPresented(state, false)
}

// The first button passes true so the component is notified before sharing
private fun handleShareChoice(
    onAllowShare: () -> Unit,
    state: MutableState<Boolean>,
    allow: Boolean,
) {
    // Only the "don't ask again" button passes true, so onAppResume, which stores that answer on the
    // device (read back by shouldWarnBeforeFileShare), runs before the share only for that choice.
    if (allow) {
        getMyChartRefComponentAPI()?.onAppResume()
    }
    // The state is cleared before onAllowShare runs, so the callback sees the dialog already
    // marked hidden.
    hideAlert(state)
    onAllowShare()
}

/**
 * Supplies the warning text's format argument from the device label, looking up
 * getApplicationComponentAPI twice. A missing component API yields null, which orEmpty turns into
 * an empty string, so the format still gets an argument.
 */
private fun resolveFileName(): String =
    getApplicationComponentAPI()?.getDeviceLabel(getApplicationComponentAPI()?.getAppContext()).orEmpty()

// Asks by default when the component is not available
private fun shouldAskBeforeShare(): Boolean =
    getMyChartRefComponentAPI()?.shouldWarnBeforeFileShare() ?: true
