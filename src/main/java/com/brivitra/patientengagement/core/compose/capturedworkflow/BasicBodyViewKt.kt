/*
 * Lays out a vertically scrolling column with an optional heading, then body text, then a
 * caller-supplied footer. The heading is marked as an accessibility heading and made focusable, so
 * screen readers can reach and announce it.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun BasicBodyView(
    header: String?,
    content: String,
    footer: @Composable (() -> Unit) = {}
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
    ) {
        // A null, empty or whitespace-only header skips both the heading and its spacer, so the
        // body starts at the top.
        if (header.isNullOrBlank().not()) {
            stringText(
                text = header.orEmpty(),
                modifier = Modifier
                    .align(Alignment.Start)
                    .semantics {
                        // Announce the header as a heading for accessibility services
                        heading()
                    }
                    .focusable(),
                fontRamp = FontRamp.H2,
            )
            Spacer(modifier = Modifier.padding(4.dp))
        }
        stringText(
            text = content,
            fontRamp = FontRamp.Body,
        )
        // The footer sits in the same scrolling column below the body, and the default empty
        // lambda adds nothing.
        footer()
    }
}
