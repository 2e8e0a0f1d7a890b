/*
 * Holds row-scoped composable content that renders the localized appointment-request submit text,
 * for use wherever a RowScope content lambda is expected.
 */
package com.ixlato.lib.providers.ui.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.providers.R

internal val providerScheduleSubmitLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.providers_request_appt_form_submit)
    )
}
