/*
 * Renders the nutrition simplifier home screen and connects it to its view model.
 * NutritionSimplifierScreenRoot reacts to the view model's events: an error becomes a long toast,
 * a scan success starts an upload of the scanned file, and a success navigates with the stored
 * response. It also builds an action callback that passes only ScanDocument on to the caller's
 * startScan. It then gives state and callback to the stateless NutritionSimplifierScreen, which
 * shows either a loading view or a scrollable menu of tiles. The preview drives that stateless
 * screen directly with a non-loading state.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlato.lib.patientSimplifier.R
import com.ixlato.lib.patientSimplifier.domain.ObserveAsEvents
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import com.ixlato.lib.patientSimplifier.ui.components.ImageMenuTile
import com.ixlato.lib.patientSimplifier.ui.components.PatientSimplifierScreenLoading
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierAction
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierEvent
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierState
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierViewModel

@Composable
fun NutritionSimplifierScreenRoot(
    navigateToDetail: (Summary) -> Unit,
    startScan: () -> Unit,
    nutritionSimplifierViewModel: NutritionSimplifierViewModel
) {
    // The context is captured here because the toast is shown from the event lambda, which is not
    // composable and so cannot read LocalContext itself.
    val context = LocalContext.current
    // Handles each value the view model emits on its events stream, one branch per event type.
    ObserveAsEvents(nutritionSimplifierViewModel.events) { event ->
        when (event) {
            is NutritionSimplifierEvent.Error -> {
                Toast.makeText(context, event.error, Toast.LENGTH_LONG).show()
            }
            NutritionSimplifierEvent.Success -> {
                // Navigation relies on state.response being set before Success is emitted; if the
                // response is still null, the event is silently ignored.
                nutritionSimplifierViewModel.state.response?.let { navigateToDetail(it) }
            }
            is NutritionSimplifierEvent.ScanSuccess -> {
                // The upload reads whatever fileUri is in state when ScanSuccess arrives, so the
                // view model must store the URI before emitting this event.
                nutritionSimplifierViewModel.uploadFile(nutritionSimplifierViewModel.state.fileUri)
            }
        }
    }

    // State is read from the view model and handed down unchanged; the screen below never writes
    // to it.
    val state = nutritionSimplifierViewModel.state
    // Keyed on startScan so the lambda is rebuilt only when a different startScan is passed,
    // keeping onAction the same instance across recompositions.
    val onAction = remember(startScan) {
        {
            // Only ScanDocument leads anywhere; every other action is dropped at this level.
            action: NutritionSimplifierAction ->
            when (action) {
                is NutritionSimplifierAction.ScanDocument -> startScan()
                else -> {}
            }
        }
    }

    NutritionSimplifierScreen(state = state, onAction = onAction)
}

@Composable
fun NutritionSimplifierScreen(state: NutritionSimplifierState, onAction: (NutritionSimplifierAction) -> Unit) {
    // While loading, the whole menu is replaced by the loading view, which shows
    // state.loadingString.
    if (state.isLoading) {
        Box {
            PatientSimplifierScreenLoading(state.loadingString)
        }
    } else {
        // The outer column scrolls vertically, and its gray background shows around the white
        // header and the tiles.
        Column(modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color.LightGray),
        ) {

            // White header block with a greeting and the intro text, centred horizontally and
            // padded 16dp.
            Column(modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.3f)
                .background(Color.White)
                .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(modifier = Modifier,
                    text = "Good Afternoon!",
                    textAlign = TextAlign.Center,
                    style = TextStyle(fontSize = 32.sp))
                Spacer(modifier = Modifier.size(32.dp))
                // The annotated string bolds only the product name; the text before and after
                // keeps the 20sp base style.
                Text(modifier = Modifier,
                    text = buildAnnotatedString
                    {
                        append("Welcome to ")
                        withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                            append("Nutrition Simplifier")
                        }
                        append(".\nYou can upload or take a picture of any medical document and receive a simple, straightforward summary.")
                    },
                    textAlign = TextAlign.Center,
                    softWrap = true,
                    style = TextStyle(fontSize = 20.sp)
                )
            }

            Column(modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 16.dp)
                .fillMaxWidth()
                .fillMaxHeight(0.7f),
                horizontalAlignment = Alignment.CenterHorizontally
                ) {
                Row(modifier = Modifier
                    .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Both tiles in this row get weight 1f, so each takes half of the row's width.
                    ImageMenuTile(
                        modifier = Modifier.weight(1f),
                        imageId = R.drawable.camera,
                        text = "Take a picture of your food") {
                        // The camera tile is the one that sends ScanDocument, which reaches
                        // startScan through the root's callback.
                        onAction(NutritionSimplifierAction.ScanDocument)
                    }
                    ImageMenuTile(
                        modifier = Modifier.weight(1f),
                        imageId = R.drawable.scan,
                        text = "Scan a nutrition label") {
                    }
                }
                Row(modifier = Modifier
                    .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically) {
                    ImageMenuTile(
                        modifier = Modifier.weight(1f),
                        imageId = R.drawable.target,
                        text = "Be sure to enter yor personal health goals in your profile for personalized nutrition insights") {
                    }
                }
                // This tile fills the width directly instead of sharing a row by weight, and
                // passes isLargeImage = false.
                ImageMenuTile(
                    modifier = Modifier.fillMaxWidth(),
                    imageId = R.drawable.fire,
                    text = "You are on a 4 day sign in streak! Nice Job",
                    isLargeImage = false) {
                }
            }


        }
    }
}

@Preview
@Composable
fun NutritionSimplifierScreenPreview() {
    // isLoading is false so the preview renders the menu rather than the loader; onAction does
    // nothing.
    NutritionSimplifierScreen( state = NutritionSimplifierState(isLoading = false), onAction = {})
}
