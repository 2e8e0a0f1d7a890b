package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

/**
 * CapturedWorkflowDetails captured workflow details for activity
 * @property activityTitle activity title
 * @property headerImageContent Composable header image view composable
 * @property bodyContent the content of body view
 * @property buttonContent the content of button view
 * @property progressDots the progress dot details, or null
 * @property showCancelButton determines whether the cancel button will appear
 * @property onCancelButtonPressed the callback if the cancel button is pressed
 * @property showBackButton determines whether the back button will appear
 * @property onBackButtonPressed the callback if the back button is pressed
 * @property onSystemBackButtonPressed the callback if the system back button is pressed
 */
data class CapturedWorkflowDetails(
    val activityTitle: String,
    val headerImageContent: @Composable ((Boolean) -> Unit)?,
    val bodyContent: @Composable () -> Unit,
    val buttonContent: @Composable () -> Unit,
    val progressDots: ProgressDotDetails?,
    val showCancelButton: Boolean = false,
    val onCancelButtonPressed: (() -> Unit)? = null,
    val showBackButton: Boolean = false,
    val onBackButtonPressed: (() -> Unit)? = null,
    val onSystemBackButtonPressed: (() -> Unit)? = null
)
