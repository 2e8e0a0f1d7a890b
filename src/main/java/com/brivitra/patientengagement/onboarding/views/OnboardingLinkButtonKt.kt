package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

/**
 * Convenience overload for callers that do not need access to the created CoreButton.
 */
@Composable
fun OnboardingLinkButton(
    buttonText: String,
    action: () -> Unit
) {
    OnboardingLinkButton(buttonText, action, null)
}

@Composable
fun OnboardingLinkButton(
    buttonText: String,
    action: () -> Unit,
    contextCallback: ((Context, CoreButton) -> Unit)?
) {
    // Holds whether the loading indicator is shown; the receiver writes it and the AndroidView
    // update block reads it, so a change triggers the update.
    val showButton = remember {
        mutableStateOf(false)
    }

    // This is a lazy initialization because we want to wait to initialize it until it is used
    // in the DisposableEffect call below.
    val broadcastReceiver = lazy {
        OnboardingLoadingIndicatorBroadcastReceiver(showButton)
    }

    // This is a lazy initialization because we want to wait to initialize it until it is used
    // in the DisposableEffect call below
    val intentFilter = lazy {
        OnboardingLoadingIndicatorBroadcastReceiver.getIntentFilter()
    }

    val currentContext = LocalContext.current
    // Keyed on a constant, so the receiver is registered once when this enters composition and
    // unregistered only when it leaves.
    DisposableEffect(true) {
        BroadcastManager.registerReceiver(currentContext, broadcastReceiver.value, intentFilter.value)
        // Passes the same lazy receiver, so dispose unregisters the exact instance that was
        // registered above.
        ReceiverRegistration(currentContext, broadcastReceiver)
    }

    // The factory is remembered per text, action and callback, so a new lambda instance is built
    // only when one of these changes.
    AndroidView<CoreButton>(
        factory = remember(buttonText, action, contextCallback) {
            { context ->
                CoreButton(context).apply {
                    type = CoreButton.ButtonType.LINK
                    text = buttonText
                    setOnClickListener {
                        action()
                    }
                    // Runs last so the callback sees the button already typed, labelled and wired
                    // to the action.
                    contextCallback?.invoke(context, this)
                }
            }
        },
        update = {
            if (showButton.value) {
                // Shows the loading state with an empty label.
                it.showLoading("")
            } else {
                it.hideLoading()
            }
        }
    )
}
