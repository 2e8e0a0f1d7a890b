/*
 * Builds one onboarding step screen by mapping an OnboardingDetails object onto a
 * CapturedWorkflowView, which receives the progress dots, header slot, body, buttons and
 * back/cancel callbacks. The body is either the caller's bodyContentView or a BasicBodyView, with
 * a link footer added only on the mid-login two-factor enrollment step. Buttons follow one of two
 * paths chosen by onboarding type. Home page onboarding builds CoreButton views directly through
 * AndroidView. Every other type hands a ButtonDetail list to BasicButtonView and shows a spinner
 * from a MutableState<Boolean> that is also given to a broadcast receiver, which is registered on
 * entering composition and unregistered by ReceiverDisposable.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ClipHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

// --- Main View ---
@Composable
fun OnboardingWorkflowStepView(
    details: IOnboardingComponentAPI.OnboardingDetails,
    insets: WindowInsetsCompat? = null
) {
    // Dots appear only when showProgressIndicator is set and a step list exists. The current dot
    // is the position of onboardingStepID in that list, so steps [3, 5, 7] with step id 5 give dot
    // 1 of 3.
    val progressDetails: ProgressDotDetails? = if (details.showProgressIndicator) {
        if(details.onboardingSteps != null) {
            ProgressDotDetails(
                details.onboardingSteps!!.indexOf(details.onboardingStepID),
                details.onboardingSteps!!.size // total
            )
        } else {
            null
        }
    } else {
        null
    }

    val headerTitle = details.headerTitle

    // A minimal header passes a null slot, so CapturedWorkflowView gets no header content at all.
    // The collapsed flag only matters to the clipped image variant.
    val headerImageSlot: (@Composable (Boolean) -> Unit)? = if (!details.minimalHeader) {
        // Header is not minimal: include the header image or the custom header content
        { isCollapsed: Boolean ->
            if (details.headerImage != null) {
                // A static headerImage takes precedence over headerImageView. clipHeaderToBottom
                // picks the variant that reacts to collapsing.
                if (!details.clipHeaderToBottom) {
                    BasicHeaderImageView(details.headerImage!!)
                } else {
                    ClipHeaderImageView(details.headerImage!!, isCollapsed)
                }
            } else {
                // This is the fallback custom header, given a plain Modifier. If both headerImage
                // and headerImageView are null, the slot draws nothing.
                details.headerImageView?.invoke(Modifier)
            }
        }
    } else null

    // The back, cancel and system back callbacks are passed through unchanged, and insets are
    // forwarded as given.
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = headerTitle,
            headerImageContent = headerImageSlot,
            bodyContent = {
                details.debugContent?.invoke()
                // Render custom body content if provided, otherwise use default
                if (details.bodyContentView != null) {
                    // debugContent, when present, is drawn above whichever body is chosen here.
                    details.bodyContentView?.invoke()
                } else {
                    GetBodyContent(details)
                }
            },
            buttonContent = {
                GetButtonContent(details)
            },
            progressDots = progressDetails,

            showCancelButton = details.showCancelButton,
            onCancelButtonPressed = details.cancelButtonAction,

            showBackButton = details.showBackButton,
            onBackButtonPressed = details.backButtonAction,

            onSystemBackButtonPressed = details.systemBackButtonAction
        ),
        insets
    )
}

// --- Body Content ---
/**
 * Renders the body content of the onboarding screen:
 * - Body caption
 * - HTML content
 * - A link button for the two-factor enrollment step of mid-login onboarding
 */
@Composable
private fun GetBodyContent(onboardingDetails: IOnboardingComponentAPI.OnboardingDetails) {
    // A null bodyContent becomes an empty string.
    BasicBodyView(
        header = onboardingDetails.bodyCaption,
        content = onboardingDetails.bodyContent ?: "",
        footer = {
            // For the two-factor enrollment step, add the enrollment link
            if (onboardingDetails.onboardingType == IOnboardingComponentAPI.OnboardingType.MIDLOGIN_ONBOARDING &&
                onboardingDetails.onboardingStepID == IOnboardingComponentAPI.MidLoginOnboardingStep.TWO_FACTOR_ENROLLMENT.ordinal) {
                // The step id is compared with the enum's ordinal, so mid-login step ids must
                // follow the declaration order of MidLoginOnboardingStep.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.padding(4.dp))
                    // The link always shows on this step. If bodyLinkAction is null, tapping it
                    // does nothing.
                    OnboardingLinkButton(
                        buttonText = LocalContext.current.getString(R.string.wp_onboarding_two_factor_enrollment_onboarding_link),
                        action = {
                            onboardingDetails.bodyLinkAction?.invoke()
                        }
                    )
                }
            }
        }
    )
}

// --- Button Content ---
@Composable
private fun GetButtonContent(onboardingDetails: IOnboardingComponentAPI.OnboardingDetails) {
    // Only HOMEPAGE_ONBOARDING uses the hand-built CoreButton layout. All other types go through
    // the loading-aware button view.
    if(onboardingDetails.onboardingType == IOnboardingComponentAPI.OnboardingType.HOMEPAGE_ONBOARDING) {
        HomePageOnboardingButtonsView(onboardingDetails)
    } else {
        OnboardingButtonsView(onboardingDetails)
    }
}

/**
 * Renders the button content for the home page onboarding screen, including the how-to video button.
 */
@Composable
private fun HomePageOnboardingButtonsView(onboardingDetails: IOnboardingComponentAPI.OnboardingDetails) {
    Column(modifier = Modifier
        .height(IntrinsicSize.Min)
        .padding(horizontal = 16.dp)
        .padding(vertical = 8.dp)
        .semantics { }
    ) {
        // The how-to video button appears only when bodyLinkAction exists, and it reuses that same
        // callback.
        if(onboardingDetails.bodyLinkAction != null) {
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context ->
                    CoreButton(context).apply {
                        this.type = CoreButton.ButtonType.STANDARD
                        this.text = context.getString(R.string.wp_core_onboarding_how_to_video)
                        this.priority = ButtonPriority.SECONDARY
                        this.tone = ButtonTone.NEUTRAL

                        // Text, style and listener are set only inside factory, and no update
                        // block is given. They reflect onboardingDetails as they were when the
                        // view was created.
                        setOnClickListener {
                            onboardingDetails.bodyLinkAction?.invoke()
                        }
                    }
                }
            )
            // Spacer after the how-to video button if it exists
            Spacer(modifier = Modifier.padding(vertical = 4.dp))
        }
        // Row to display the secondary and primary buttons side by side
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The secondary button needs both an action and showBackButton, which differs from
            // getButtonDetails, where it depends on negativeButtonText. Both buttons use weight
            // 1f, so together they split the row evenly, and alone the primary fills it.
            if(onboardingDetails.negativeButtonAction != null
                && onboardingDetails.showBackButton) {
                AndroidView(
                    modifier = Modifier.weight(1f),
                    factory = { context ->
                        CoreButton(context).apply {
                            this.type = CoreButton.ButtonType.STANDARD
                            this.text = onboardingDetails.negativeButtonText
                            this.priority = ButtonPriority.SECONDARY
                            this.tone = ButtonTone.NEUTRAL

                            setOnClickListener {
                                onboardingDetails.negativeButtonAction?.invoke()
                            }
                        }
                    }
                )
                // Spacer after the secondary button if it exists
                Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            }
            // The primary button is always shown. positiveButtonAction is called without a null
            // check.
            AndroidView(
                modifier = Modifier.weight(1f),
                factory = { context ->
                    CoreButton(context).apply {
                        this.type = CoreButton.ButtonType.STANDARD
                        this.text = onboardingDetails.positiveButtonText
                        this.priority = ButtonPriority.PRIMARY
                        this.tone = ButtonTone.POSITIVE

                        setOnClickListener {
                            onboardingDetails.positiveButtonAction.invoke()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Shows the non-home-page buttons with a spinner overlay. The remembered isLoading flag is shared
 * by the receiver, every ButtonDetail and the overlay check.
 */
@Composable
private fun OnboardingButtonsView(
    onboardingDetails: IOnboardingComponentAPI.OnboardingDetails
) {
    // State that controls the loading indicator visibility
    val isLoading = remember { mutableStateOf(false) }

    // These Lazy wrappers are not remembered, so each recomposition creates new ones. Only the
    // pair captured by the first effect run is ever registered.
    val broadcastReceiverState = lazy { OnboardingLoadingIndicatorBroadcastReceiver(isLoading) }
    val intentFilterState = lazy { OnboardingLoadingIndicatorBroadcastReceiver.getIntentFilter() }
    val context = LocalContext.current

    // Register the BroadcastReceiver when the composable is first displayed
    DisposableEffect(true) {
        // The constant key makes the effect run once on entering composition and dispose once on
        // leaving. Reading value here creates the receiver.
        BroadcastManager.registerReceiver(context, broadcastReceiverState.value, intentFilterState.value)
        // The same Lazy is handed to the disposable, so dispose unregisters the exact receiver
        // instance registered above.
        ReceiverDisposable(context, broadcastReceiverState)
    }

    // The Box lets the spinner sit over the buttons instead of pushing them aside.
    Box(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .semantics { }
    ) {
        // Every button gets the same isLoading state.
        BasicButtonView(buttons = getButtonDetails(onboardingDetails, isLoading))

        // Loading indicator that appears on top of the buttons
        if(isLoading.value){
            // The spinner is centered on top of the buttons and drawn only while isLoading is
            // true.
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .height(IntrinsicSize.Max),
                color = Color(0xFF0091EA),
                strokeWidth = 6.dp
            )
        }
    }
}

/**
 * Builds the primary button and, when a secondary button text is set, the secondary button.
 */
private fun getButtonDetails(
    onboardingDetails: IOnboardingComponentAPI.OnboardingDetails,
    isLoading: MutableState<Boolean>
): List<ButtonDetail> {
    // The primary button always comes first. It takes the positive text and action with PRIMARY
    // priority and POSITIVE tone.
    val buttons = ArrayList<ButtonDetail>()
    val buttonType = CoreButton.ButtonType.STANDARD
    buttons.add(
        ButtonDetail(
            onboardingDetails.positiveButtonText,
            onboardingDetails.positiveButtonAction,
            buttonType,
            ButtonPriority.PRIMARY,
            ButtonTone.POSITIVE,
            isLoading
        )
    )
    // A secondary button is added only for non-blank text, so null, "" and "  " all give a single
    // button. A missing action becomes a no-op lambda. Priority and tone come from the details
    // rather than the fixed SECONDARY/NEUTRAL used on the home page.
    if (!onboardingDetails.negativeButtonText.isNullOrBlank()) {
        buttons.add(
            ButtonDetail(
                onboardingDetails.negativeButtonText ?: "",
                onboardingDetails.negativeButtonAction ?: {},
                buttonType,
                onboardingDetails.negativeButtonPriority,
                onboardingDetails.negativeButtonTone,
                isLoading
            )
        )
    }
    // The result has one or two entries, in primary-then-secondary order.
    return buttons
}
