/*
 * Renders a summary's title and body with a top bar for going back and saving, plus a follow-up
 * question row at the bottom. SummaryScreenRoot gets a SummaryViewModel, passes its state to the
 * stateless SummaryScreen and turns the SummaryAction values that screen emits into calls. OnBack
 * goes to the caller's callback, SaveSummary goes to model.save with the same summary, and any
 * other action is ignored. The Save button reads state.savedSummary, so it is disabled whenever
 * the model's state reports the summary as saved.
 */
package com.ixlato.lib.patientSimplifier.ui.summary.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlato.lib.patientSimplifier.R
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import com.ixlato.lib.patientSimplifier.ui.summary.SummaryAction
import com.ixlato.lib.patientSimplifier.ui.summary.SummaryState
import com.ixlato.lib.patientSimplifier.ui.summary.SummaryViewModel

import java.util.Locale

import org.koin.androidx.compose.koinViewModel

/**
 * Links the view model to the stateless screen. The model defaults to a Koin-provided instance, so
 * callers normally pass only summary and goBack.
 */
@Composable
internal fun SummaryScreenRoot(
    model: SummaryViewModel = koinViewModel(),
    summary: Summary,
    goBack: () -> Boolean
) {
    SummaryScreen(
        summary,
        model.state,
        onAction = {
            when (it) {
                // The Boolean that goBack returns is dropped, because onAction returns Unit.
                SummaryAction.OnBack -> goBack()
                // The save receives the summary object this screen displays, not a copy built from
                // the UI.
                SummaryAction.SaveSummary -> model.save(summary)
                else -> {}
            }
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SummaryScreen(
    summary: Summary,
    state: SummaryState,
    onAction: (SummaryAction) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp)
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title slot is empty, so the bar holds only the back icon and the Save action. Save
        // stays enabled while savedSummary is false.
        TopAppBar(
            title = {},
            navigationIcon = {
                IconButton(onClick = { onAction(SummaryAction.OnBack) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                }
            },
            actions = {
                Button(
                    onClick = { onAction(SummaryAction.SaveSummary) },
                    enabled = state.savedSummary.not()
                ) {
                    Text("Save")
                }
            }
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(R.drawable.logo),
                contentDescription = stringResource(R.string.patient_simplifier_logo)
            )
            // Uppercasing uses the device's default locale, so letter casing follows that locale's
            // rules.
            Text(
                text = stringResource(R.string.patient_simplifier_app_name).uppercase(Locale.getDefault()),
                modifier = Modifier.padding(top = 10.dp),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
        // toString turns whatever type title holds into display text. The body below is handled
        // the same way.
        Text(summary.title.toString(), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.size(20.dp))
        Text(summary.summary.toString(), style = MaterialTheme.typography.titleMedium)
        // weight(1f) takes all the Column's leftover height, which pushes the follow-up row to the
        // bottom edge.
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            FollowupTextField()
            Button(
                onClick = { }, colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black
                )
            ) {
                Text("Send")
            }
        }
    }
}


@Composable
fun FollowupTextField() {
    // The text lives only in this composable's remembered state. It survives recomposition, but no
    // caller can read it.
    var question by remember {
        // The prompt is the field's starting value, not a placeholder, so the user must delete it
        // before typing.
        mutableStateOf("Ask follow-up question")
    }
    OutlinedTextField(
        value = question, onValueChange = {
            question = it
        }
    )
}

@Preview
@Composable
fun SummaryScreenPreview() {
    // Shows the screen with fixed sample text and a no-op handler, so buttons in the preview
    // trigger nothing.
    SummaryScreen(Summary("Tittle", "Test Summary"), SummaryState(false), onAction = {})

}
