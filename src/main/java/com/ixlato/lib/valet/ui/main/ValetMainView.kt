/*
 * Draws the valet request screen from the view model's observable state and draws nothing until
 * that state first arrives. The header, instruction pairs, ticket field with its scanner button,
 * phone field and submit button are each drawn only when their style piece is present. User input
 * goes back to the view model through setBarcode, onBarcodeScannerClicked, phoneNumberUpdated and
 * requestValet. Fields change on screen only when the view model emits a new state. Both text
 * fields share one focus requester.
 */
package com.ixlato.lib.valet.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.ixlato.lib.milton.common.textfield.CommonTextFieldBorderRoundness
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction

/**
 * Fixed sizes used only in this file, in dp.
 */
private val valetHeaderIcon = 64.dp
private val submitButtonHeight = 48.dp
/**
 * The scanner box is 64 dp wide and 56 dp tall. It sits at the right end of a full-width box drawn
 * over the ticket field.
 */
private val barcodeBgBoxWidth = 64.dp
private val barcodeBgBoxHeight = 56.dp

/**
 * Takes the view model as its only input and recomposes each time the state observable emits.
 */
@Composable
fun ValetMainView(
    viewModel: ValetMainViewModel
) {

    // The initial value is null, so the let below skips the whole screen until the observable
    // emits its first state.
    val state = viewModel.stateObservable.subscribeAsState(initial = null)

    state.value?.let { state ->
        val focusRequester = remember { FocusRequester() }

        // The outer column scrolls vertically and puts a CommonSize.large gap between its
        // children, including the trailing spacer.
        Column(
            modifier = Modifier
                .padding(
                    PaddingValues(horizontal = CommonSize.large)
                )
                .fillMaxSize()
                .verticalScroll(state = rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(
                CommonSize.large
            ),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(
                        all = CommonSize.xLarge
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is drawn only when the header style has one. Without it, the text
                // column starts at the row's left edge.
                state.style?.header?.icon?.let { iconStyle ->
                    iconStyle.toCompose(modifier = Modifier
                        .padding(
                            horizontal = CommonSize.default
                        )
                        .size(valetHeaderIcon)
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(1f) // Fill the remaining width
                        .padding(vertical = CommonSize.large),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Header text and caption stack top to bottom, and each is skipped when null.
                    state.style?.header?.text?.toCompose()
                    state.style?.header?.caption?.toCompose()
                }
            }

            // chunked(2) groups the instructions into pairs: the first item of a pair fills the
            // width and the second keeps its natural size. A null or empty list draws nothing.
            state.style?.instructions?.chunked(2)?.forEach { pair ->
                pair.first().toCompose(modifier = Modifier.fillMaxWidth())
                pair.getOrNull(1)?.toCompose()
            }

            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .padding(top = CommonSize.large)
            ) {
                // The field is read-only and shows barcodeInput from the state, with null shown as
                // empty. Any value change is routed to setBarcode.
                state.style?.ticketCode?.toCompose(
                    modifier = Modifier.focusRequester(focusRequester),
                    fieldValue = state.barcodeInput ?: "",
                    label = { Text( text = state.style?.ticketCode?.placeholder ?: "") },
                    readOnly = true,
                    onFieldChange = { viewModel.setBarcode(it) },
                    isErrorValue = false,
                    imeAction = ImeAction.Next,
                )
                // Box stacks its children, so this full-width box lies over the ticket field. It
                // is clipped with the text field border roundness so the scanner background
                // follows the field's rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(barcodeBgBoxHeight)
                        .clip(RoundedCornerShape(CommonTextFieldBorderRoundness)),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(barcodeBgBoxWidth)
                            .backgroundFromCommonColor(state.style?.barcodeScanner?.backgroundColor)
                            .clickable {
                                // Tapping the scanner area only notifies the view model; this view
                                // does nothing else here.
                                viewModel.onBarcodeScannerClicked()
                            },
                        contentAlignment = Alignment.Center,
                        ) {
                        // Only the light variant of the scanner icon is used, sized
                        // CommonSize.xLarge square.
                        CommonImage(state.style?.barcodeScanner?.icon?._light).toCompose(
                            modifier = Modifier
                                .height(CommonSize.xLarge)
                                .width(CommonSize.xLarge),
                        )
                    }
                }
            }

            // Capture the initial phone number and take whatever we get subsequently
            var phoneNumberState = remember { mutableStateOf(state.phoneNumberInput ?: "") }
            // DisposableEffect updates the phoneNumberState with the latest phone number input
            // and re-runs the lambda whenever that input changes
            DisposableEffect(state.phoneNumberInput) {
                // Copies the latest phone input into local state, with null becoming an empty
                // string.
                phoneNumberState.value = state.phoneNumberInput ?: ""
                // Nothing needs releasing when the key changes or the view leaves composition.
                onDispose { 

                }
            }
            // Typing calls phoneNumberUpdated, but the field shows phoneNumberState. That state
            // changes only when a new phoneNumberInput comes back from the view model. A null
            // isPhoneNumberInvalid counts as no error.
            state.style?.phoneNumber?.toCompose(
                modifier = Modifier.focusRequester(focusRequester),
                fieldValue = phoneNumberState.value,
                label = { Text( text = state.style?.phoneNumber?.placeholder ?: "") },
                onFieldChange = { viewModel.phoneNumberUpdated(it) },
                isErrorValue = state.isPhoneNumberInvalid ?: false,
                imeAction = ImeAction.Next,
            )

            // The submit button sends the barcode and phone values held by the latest state, with
            // null sent as an empty string.
            state.style?.submitButton?.toComposeIgnoreAction(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(submitButtonHeight),
                onClick =  {
                    viewModel.requestValet(
                        barcodeResult = state.barcodeInput ?: "",
                        phoneNumber = state.phoneNumberInput ?: ""
                    )
                }
            )

            // Adds CommonSize.large of space at the bottom, on top of the column's own spacing, so
            // the button does not touch the end of the scroll area.
            Spacer(modifier = Modifier.height(CommonSize.large))
        }
    }
}
