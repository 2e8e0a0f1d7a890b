/*
 * Shows the localized custom prompt label from string resources in the theme's bodyMedium style,
 * as a stateless composable with no parameters.
 */
package com.ixlato.lib.patientSimplifier.ui.profile.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.patientSimplifier.R

@Composable
internal fun ProfileScreenLambda4() {
    Text(
        text = stringResource(R.string.patient_simplifier_custom_prompt),
        style = MaterialTheme.typography.bodyMedium
    )
}
