/*
 * The past summaries screen: the saved summaries, newest as stored, each with its title, type,
 * date and text; a plain message when none is saved yet.
 */
package com.ixlato.lib.patientSimplifier.ui.pastsummary.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import com.ixlato.lib.patientSimplifier.ui.pastsummary.PastSummariesViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * A null list is passed on as empty, so it shows the no-summaries message rather than a blank
 * screen.
 */
@Composable
internal fun PastSummariesRoot(viewModel: PastSummariesViewModel = koinViewModel()) {
    PastSummariesScreen(summaries = viewModel.state.list.orEmpty())
}

/**
 * Takes a plain list, so it draws any given summaries with no view model involved.
 */
@Composable
internal fun PastSummariesScreen(summaries: List<Summary>) {
    // With nothing saved, only the message is drawn and the function returns before the LazyColumn
    // is composed.
    if (summaries.isEmpty()) {
        Text("No saved summaries yet.", modifier = Modifier.padding(16.dp))
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // No item keys are given, so rows are tracked by position in the list.
        items(summaries) { summary ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(summary.title.orEmpty(), style = MaterialTheme.typography.titleMedium)
                    // Joins the type name and the date with " · ", dropping nulls: type X with a
                    // null date shows just "X"; both null leaves an empty line.
                    Text(listOfNotNull(summary.type?.name, summary.date).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    Text(summary.summary.orEmpty(), modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
    }
}
