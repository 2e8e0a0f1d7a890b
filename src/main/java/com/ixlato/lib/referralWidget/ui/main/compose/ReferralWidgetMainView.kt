/*
 * Renders a referral form as a single scrolling column whose contents are driven by the view
 * model's state stream rather than by local state. Each field shows the current value from the
 * latest Inputs state and sends every edit back through a matching update method on the view
 * model, which is expected to emit a new state that recomposes the form. The fields are linked in
 * a fixed order by focus requesters, from referring provider, through patient, to referral
 * details. The submit button is enabled only by the state's submitAllowed flag, and pressing it
 * hands control to the view model and then hides the soft keyboard.
 */
package com.ixlato.lib.referralWidget.ui.main.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.referralWidget.ui.main.ReferralWidgetViewModel

/**
 * Seed for subscribeAsState, so the first frame draws an empty form of Inputs before the
 * observable has emitted anything.
 */
private val initialValue = ReferralWidgetViewModel.State.Inputs.EMPTY

/**
 * Stateless apart from the subscription: every field value comes from the view model's state, so
 * typing only changes the screen once the view model emits the updated Inputs.
 */
@Composable
fun ReferralWidgetMainView(viewModel: ReferralWidgetViewModel) {

    // Read once per composition and captured by the submit button's click handler. It is nullable,
    // which is why the hide call below uses a safe call.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // subscribeAsState subscribes for as long as this composable stays in the composition and
    // triggers a recomposition on each emission. Reading .value here makes the whole form below
    // redraw for every new state.
    val state = viewModel.stateObservable.subscribeAsState(initialValue).value
    // Only the Inputs branch draws anything. When the state is OnComplete, the column, fields and
    // button are all left out of the composition.
    when (state) {
        is ReferralWidgetViewModel.State.OnComplete -> {
        }

        is ReferralWidgetViewModel.State.Inputs -> {
            // One requester per field. Each one is attached to its own field through
            // Modifier.focusRequester and is also passed as nextFocusRequester to the field just before
            // it. This builds a forward chain whose order must match the on-screen order, so a
            // reordered or inserted field also needs its neighbours' nextFocusRequester arguments
            // updated.
            val providerSERFocusRequester = FocusRequester()
            val providerNameFocusRequester = FocusRequester()
            val providerPhoneFocusRequester = FocusRequester()
            val providerZipcodeFocusRequester = FocusRequester()
            val patientNameFocusRequester = FocusRequester()
            val patientPhoneFocusRequester = FocusRequester()
            val patientDoBFocusRequester = FocusRequester()
            val patientSexFocusRequester = FocusRequester()
            val patientAddressFocusRequester = FocusRequester()
            val patientInsuranceFocusRequester = FocusRequester()
            val referralReasonFocusRequester = FocusRequester()
            val referralSpecialtyFocusRequester = FocusRequester()
            val referralProviderFocusRequester = FocusRequester()
            val referralLocationFocusRequester = FocusRequester()

            // Options for the legal sex dropdown are taken as-is from the view model's shared
            // list.
            val maleFemale = ReferralWidgetViewModel.State.Inputs.sexList
            // "None" is placed ahead of the shared insurance list, so it is always the first
            // option. For example, a list of three insurers yields four dropdown entries, with
            // "None" at index 0.
            val insurances = listOf("None") + ReferralWidgetViewModel.State.Inputs.insuranceList

            // verticalScroll lets the form grow past the screen height. padding is applied before
            // the scroll modifier, so the padding stays outside the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(CommonSize.large)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                //region Referral Provider Info
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Referring Provider Information",
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // The SER number is one of the fields passed isRequired = false, while the fields
                // that omit the argument take ScheduleText's default. It uses a numeric keyboard
                // and hands focus on to the provider name field.
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(providerSERFocusRequester),
                    hintRes = "Referring Provider SER Number",
                    inputValue = state.providerSER,
                    onTextChange = { viewModel.updateProviderSER(it) },
                    isRequired = false,
                    keyboardType = KeyboardType.Number,
                    nextFocusRequester = providerNameFocusRequester
                )
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(providerNameFocusRequester),
                    hintRes = "Referring Provider Name",
                    inputValue = state.providerName,
                    onTextChange = { viewModel.updateProviderName(it) },
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = providerPhoneFocusRequester
                )
                // Phone, zip and date fields each use their own composable but share the numeric
                // keyboard. The value stored in the state is whatever those composables send to
                // the view model's update methods.
                SchedulePhone(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(providerPhoneFocusRequester),
                    hintRes = "Referring Provider Phone Number",
                    inputValue = state.providerPhone,
                    onTextChange = { viewModel.updateProviderPhone(it) },
                    keyboardType = KeyboardType.Number,
                    nextFocusRequester = providerZipcodeFocusRequester
                )
                // The last provider field chains into patientNameFocusRequester, which links the
                // first section to the second.
                ScheduleZipCode(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(providerZipcodeFocusRequester),
                    hintRes = "Referring Provider Zip Code",
                    inputValue = state.providerZip,
                    onTextChange = { viewModel.updateProviderZip(it) },
                    keyboardType = KeyboardType.Number,
                    nextFocusRequester = patientNameFocusRequester
                )
                //endregion

                //region Patient Info
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Patient Information",
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // The patient section begins here, and its focus chain continues in screen order
                // down to the insurance dropdown.
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientNameFocusRequester),
                    hintRes = "Patient Name",
                    inputValue = state.patientName,
                    onTextChange = { viewModel.updatePatientName(it) },
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = patientPhoneFocusRequester
                )
                SchedulePhone(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientPhoneFocusRequester),
                    hintRes = "Patient Phone Number",
                    inputValue = state.patientPhone,
                    onTextChange = { viewModel.updatePatientPhone(it) },
                    keyboardType = KeyboardType.Number,
                    nextFocusRequester = patientDoBFocusRequester
                )
                // The mm/dd/yyyy format appears only in the label text. Any parsing or checking
                // happens in ScheduleDate or in updatePatientDoB.
                ScheduleDate(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientDoBFocusRequester),
                    hintRes = "Patient Date of Birth (mm/dd/yyyy)",
                    inputValue = state.patientDoB,
                    onTextChange = { viewModel.updatePatientDoB(it) },
                    keyboardType = KeyboardType.Number,
                    nextFocusRequester = patientSexFocusRequester
                )
                // The dropdown receives the whole option list plus the currently selected value
                // from the state, and it reports the chosen option through updatePatientSex.
                ScheduleDropdown(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientSexFocusRequester),
                    hintRes = "Patient Legal Sex",
                    values = maleFemale,
                    selection = state.patientSex,
                    onTextChange = { viewModel.updatePatientSex(it) },
                    nextFocusRequester = patientAddressFocusRequester
                )
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientAddressFocusRequester),
                    hintRes = "Patient Address",
                    inputValue = state.patientAddress,
                    onTextChange = { viewModel.updatePatientAddress(it) },
                    isRequired = false,
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = patientInsuranceFocusRequester
                )
                // Insurance is one of the dropdowns passed isRequired = false. Its option list is
                // the "None"-prefixed list built above, and it passes focus to the first referral
                // field.
                ScheduleDropdown(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(patientInsuranceFocusRequester),
                    hintRes = "Patient Insurance Provider",
                    values = insurances,
                    selection = state.patientInsurance,
                    onTextChange = { viewModel.updatePatientInsurance(it) },
                    isRequired = false,
                    nextFocusRequester = referralReasonFocusRequester
                )
                //endregion

                // region Clinical Info
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Referral Information",
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // The referral section begins here. The reason field omits isRequired, so it takes
                // ScheduleText's default, whereas the three fields after it are passed false.
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(referralReasonFocusRequester),
                    hintRes = "Reason for Referral",
                    inputValue = state.referralReason,
                    onTextChange = { viewModel.updateReferralReason(it) },
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = referralSpecialtyFocusRequester
                )
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(referralSpecialtyFocusRequester),
                    hintRes = "Referred to Specialty",
                    inputValue = state.referralSpecialty,
                    onTextChange = { viewModel.updateReferralSpecialty(it) },
                    isRequired = false,
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = referralProviderFocusRequester
                )
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(referralProviderFocusRequester),
                    hintRes = "Referred to Provider",
                    inputValue = state.referralProvider,
                    onTextChange = { viewModel.updateReferralProvider(it) },
                    isRequired = false,
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = referralLocationFocusRequester
                )
                // This is the last link in the focus chain. nextFocusRequester is null because no field
                // follows it.
                ScheduleText(
                    modifier = Modifier
                        .padding(top = CommonSize.default)
                        .focusRequester(referralLocationFocusRequester),
                    hintRes = "Referred to Location",
                    inputValue = state.referralLocation,
                    onTextChange = { viewModel.updateReferralLocation(it) },
                    isRequired = false,
                    keyboardType = KeyboardType.Text,
                    nextFocusRequester = null
                )
                //endregion

                // region submit button
                val enabled = state.submitAllowed
                // The enabled flag comes straight from state.submitAllowed, so the view model
                // alone decides when a submission is possible. The click handler calls
                // onSubmitClicked before hiding the keyboard. The background colour falls back to
                // MaterialTheme.colors.primary whenever the theme's primaryButtonSolid, or its
                // color, is null.
                Button(
                    onClick = {
                        viewModel.onSubmitClicked()
                        softwareKeyboardController?.hide()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = CommonSize.large),
                    enabled = enabled,
                    colors = ButtonDefaults.buttonColors(backgroundColor = LocalCommonTheme.current.primaryButtonSolid?.color?.getColorCompose() ?: MaterialTheme.colors.primary),
                    content = {
                        Text(
                            text = "Submit",
                            fontSize = CommonSize.titleLarge,
                            fontWeight = FontWeight.Bold

                        )
                    }

                )
                //endregion
            }
        }
    }
}
