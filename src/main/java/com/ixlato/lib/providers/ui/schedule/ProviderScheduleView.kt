/*
 * Draws an appointment-request form from the state a ProviderScheduleViewModel emits, and sends
 * every edit and the submit back to that view model. The screen subscribes to the view model's
 * observable, and each emitted Inputs state redraws eight text fields plus a submit button. Field
 * values flow down from the state, and changes flow up through the update callbacks. The private
 * ScheduleText helper draws one field with required-field checks and keyboard handling. Each
 * field's keyboard action moves focus to the field after it, so the focus requesters form a chain
 * from first name to phone.
 */
package com.ixlato.lib.providers.ui.schedule

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.providers.R

/**
 * Held at file level so the same empty Inputs state is used as the starting value on every
 * subscription.
 */
private val initialValue = ProviderScheduleViewModel.State.Inputs.EMPTY

@Composable
fun ProviderScheduleView(viewModel: ProviderScheduleViewModel) {

    // The form draws from the empty state at first and is redrawn each time the observable emits;
    // .value reads the latest emission.
    val state = viewModel.stateObservable.subscribeAsState(initialValue).value

    // Only an Inputs state builds the form.
    when (state) {
        is ProviderScheduleViewModel.State.Inputs -> {

            // Fills the screen and scrolls vertically, so every field and the button stay
            // reachable when the keyboard takes up space.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(horizontal = CommonSize.large)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each requester is attached to one field below and passed to the field before it
                // as nextFocusRequester, so the IME action moves focus along this order.
                val firstNameFR = FocusRequester()
                val lastNameFR = FocusRequester()
                val streetFR = FocusRequester()
                val cityFR = FocusRequester()
                val stateFR = FocusRequester()
                val zipFR = FocusRequester()
                val emailFR = FocusRequester()
                val phoneFR = FocusRequester()

                // Only the first field adds top padding here, on top of the top padding
                // ScheduleText already applies.
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(firstNameFR),
                    hintRes = R.string.providers_request_appt_form_hint_first_name,
                    inputValue = state.firstName,
                    onTextChange = viewModel::updateFirstName,
                    nextFocusRequester = lastNameFR
                )

                ScheduleText(
                    modifier = Modifier.focusRequester(lastNameFR),
                    hintRes = R.string.providers_request_appt_form_hint_last_name,
                    inputValue = state.lastName,
                    onTextChange = viewModel::updateLastName,
                    nextFocusRequester = streetFR
                )

                ScheduleText(
                    modifier = Modifier.focusRequester(streetFR),
                    hintRes = R.string.providers_request_appt_form_hint_street,
                    inputValue = state.street,
                    onTextChange = viewModel::updateStreetAddress,
                    nextFocusRequester = cityFR
                )

                ScheduleText(
                    modifier = Modifier.focusRequester(cityFR),
                    hintRes = R.string.providers_request_appt_form_hint_city,
                    inputValue = state.city,
                    onTextChange = viewModel::updateCity,
                    nextFocusRequester = stateFR
                )

                // State and zip share one row, and weight(1f) gives each half the width, with the
                // gap split as end and start padding.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    ScheduleText(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = CommonSize.default)
                            .focusRequester(stateFR),
                        hintRes = R.string.providers_request_appt_form_hint_state,
                        inputValue = state.state,
                        onTextChange = viewModel::updateState,
                        nextFocusRequester = zipFR
                    )

                    ScheduleText(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = CommonSize.default)
                            .focusRequester(zipFR),
                        hintRes = R.string.providers_request_appt_form_hint_zip,
                        inputValue = state.zip,
                        onTextChange = viewModel::updateZip,
                        keyboardType = KeyboardType.Number,
                        nextFocusRequester = emailFR
                    )
                }

                ScheduleText(
                    modifier = Modifier.focusRequester(emailFR),
                    hintRes = R.string.providers_request_appt_form_hint_email,
                    inputValue = state.email,
                    onTextChange = viewModel::updateEmail,
                    keyboardType = KeyboardType.Email,
                    nextFocusRequester = phoneFR
                )

                // Phone is the last field and gets no nextFocusRequester. When submitAllowed is
                // false the key is Next, but with no requester and no extra action it does
                // nothing. When submitAllowed is true the key becomes Done and runs
                // onSubmitClicked, the same call the button makes.
                ScheduleText(
                    modifier = Modifier.focusRequester(phoneFR),
                    hintRes = R.string.providers_request_appt_form_hint_phone,
                    inputValue = state.phone,
                    onTextChange = viewModel::updatePhone,
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next.takeIf { !state.submitAllowed } ?: ImeAction.Done,
                    onAdditionalImeAction = viewModel::onSubmitClicked.takeIf { state.submitAllowed }
                )

                // Enabled only while the state allows submitting. The colour falls back to the
                // Material primary colour when the common theme defines no solid primary button
                // colour.
                Button(
                    onClick = { viewModel.onSubmitClicked() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = CommonSize.large),
                    enabled = state.submitAllowed,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = LocalCommonTheme.current.primaryButtonSolid?.color?.getColorCompose()
                            ?: MaterialTheme.colors.primary
                    )
                ) {
                    // The label is the localized submit string.
                    providerScheduleSubmitLabel()
                }
            }
        }

        is ProviderScheduleViewModel.State.OnComplete -> {
        }
    }
}

/**
 * Draws one outlined field with a placeholder hint and an error line under it. By default a field
 * counts as valid only when its text is not empty, so a required field holding "" shows an error,
 * while "A" shows none. Callers can pass their own isValid check or set isRequired to false to
 * turn the check off.
 */
@Composable
private fun ScheduleText(
    modifier: Modifier = Modifier,
    @StringRes hintRes: Int,
    inputValue: String,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    onAdditionalImeAction: (() -> Unit)? = null,
    isValid: () -> Boolean = remember(inputValue) { { inputValue.isNotEmpty() } },
    nextFocusRequester: FocusRequester? = null
) {
    // The caller's modifier, which carries weight and focus, goes on this outer column, so the
    // focus requester targets the whole field block.
    Column(
        modifier = modifier.padding(top = CommonSize.default, bottom = CommonSize.small),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            val keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction
            )
            // Any IME action moves focus on and then runs the optional extra action
            val keyboardActions = remember(nextFocusRequester, onAdditionalImeAction) {
                // Remembered against the requester and the extra action, so the KeyboardActions
                // object is rebuilt only when one of them changes, such as when the phone field's
                // action switches on submitAllowed.
                KeyboardActions(
                    onAny = {
                        nextFocusRequester?.requestFocus()
                        onAdditionalImeAction?.invoke()
                    }
                )
            }
            // isValid is evaluated on each recomposition; with the default check this is a plain
            // emptiness test on the current inputValue.
            val isError = isRequired && !isValid()
            // Kept fully controlled: the shown text is always inputValue from the state, so typing
            // appears only after the view model emits the new value.
            OutlinedTextField(
                value = inputValue,
                onValueChange = onTextChange,
                isError = isError,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonSize.micro),
                placeholder = {
                    Text(
                        text = LocalContext.current.getString(hintRes),
                        style = CommonTypography.default.normal
                    )
                },
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
            )
        }
        // Uses the same required-and-invalid test as isError. When the field is valid it shows an
        // empty string instead of removing the Text, so the line stays in the layout.
        Text(
            text = if (isRequired && !isValid()) stringResource(R.string.providers_request_appt_form_required) else "",
            modifier = Modifier.padding(start = CommonSize.micro),
            color = MaterialTheme.colors.error,
            style = CommonTypography.micro.normal
        )
    }
}
