/*
 * Connects a view model to a stateless screen and draws that screen. The root composable collects
 * one-shot events: an error shows a long toast, a success event navigates with the response held
 * in state, and a scan success uploads the file URI held in state. The screen shows either a
 * loading view or a scrollable welcome page with menu tiles, and reports taps only through
 * onAction. The root passes only ScanDocument on, to the caller's startScan, so launching the
 * scanner and navigating stay with the caller while the upload starts here.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierAction
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierEvent
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierState
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierViewModel

@Composable
fun DocumentSimplifierScreenRoot(
    navigateToDetail: (Summary) -> Unit,
    startScan: () -> Unit,
    documentSimplifierViewModel: DocumentSimplifierViewModel
){
    val context = LocalContext.current
    // Events carry no payload for Success or ScanSuccess, so both handlers read the view model's
    // current state when the event arrives; the view model must update that state before it emits
    // the event.
    ObserveAsEvents(documentSimplifierViewModel.events) { event ->
        when(event) {
            is DocumentSimplifierEvent.Error ->
                Toast.makeText(context, event.error, Toast.LENGTH_LONG).show()
            is DocumentSimplifierEvent.Success -> {
                // If response is still null, the Success event does nothing: no navigation and no
                // message.
                documentSimplifierViewModel.state.response?.let { navigateToDetail(it) }
                //get response from viewmodel to pass
            }
            is DocumentSimplifierEvent.ScanSuccess -> {
                // fileUri is read from state at this moment, so the upload gets whatever URI was
                // stored before ScanSuccess was emitted.
                documentSimplifierViewModel.uploadFile(documentSimplifierViewModel.state.fileUri)
            }
        }
    }
    // remember keyed on startScan keeps the same handler across recompositions and builds a new
    // one only when the caller passes a different startScan.
    DocumentSimplifierScreen(state = documentSimplifierViewModel.state,
        onAction = remember(startScan) {{
            // Any action other than ScanDocument is dropped here, so a new action type needs a
            // branch before it has any effect.
            when(it) {
                is DocumentSimplifierAction.ScanDocument -> startScan()
                else -> {}

            }
        }})



}

@Composable
fun DocumentSimplifierScreen(
    state: DocumentSimplifierState,
    onAction: (DocumentSimplifierAction) -> Unit){

    // While loading, the whole page is replaced by the loading view with state.loadingString, so
    // none of the tiles can be tapped.
    if (state.isLoading){
        Box(){
            PatientSimplifierScreenLoading(loadingString = state.loadingString)
        }
    } else {
            // The page scrolls vertically, so text or tiles taller than the screen stay reachable;
            // the light gray background shows around the tile area below the white header.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .background(Color.LightGray)
            ) {
                // The header takes the full width on a white background with 16dp padding, and its
                // children are centred horizontally.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(.30F)
                        .background(Color.White)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "Good Afternoon!",
                        style = TextStyle(
                            fontSize = 32.sp,
                        ),
                        textAlign = TextAlign.Center

                    )
                    Spacer(Modifier.size(32.dp))
                    // Only the product name is bold; the leading text and the sentence after it
                    // keep the default weight.
                    val annotatedText = buildAnnotatedString {
                        append("Welcome to ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append("Document Simplifier")
                        }
                        // The embedded newline starts the instructions on their own line, and
                        // softWrap on the Text lets that long line wrap within the header width.
                        append(".\nYou can upload or take a picture of any medical document and receive a simple, straightforward summary.")
                    }
                    Text(
                        annotatedText,
                        style = TextStyle(
                            fontSize = 20.sp
                        ),
                        textAlign = TextAlign.Center,
                        softWrap = true,

                    )


                }
                Column(
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 16.dp)
                        .fillMaxWidth()
                        .fillMaxHeight(0.7F),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Both tiles in this row use weight(1F), so each gets half of the row width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This is the only tile that sends an action; its ScanDocument action
                        // reaches startScan through the root's handler.
                        ImageMenuTile(modifier = Modifier.weight(1F),
                            imageId = R.drawable.camera,
                            text = "Take a picture of a medical document",
                            selected = false,
                            onClick = {onAction(DocumentSimplifierAction.ScanDocument)})
                        // The upload tile's click handler is empty, so tapping it has no effect.
                        ImageMenuTile(modifier = Modifier.weight(1F),
                            imageId = R.drawable.upload,
                            text = "Upload a file to simplify",
                            selected = false,
                            onClick = {})
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A single weighted tile in a row takes the full row width.
                        ImageMenuTile(modifier = Modifier.weight(1F),
                            imageId = R.drawable.heart,
                            text = "Unlock personalized health guidance by performing 3 document summaries",
                            selected = false,
                            onClick = {})
                    }
                    // fillMaxWidth here spans the column width inside the column's 8dp horizontal
                    // padding.
                    ImageMenuTile(modifier = Modifier.fillMaxWidth(),
                        imageId = R.drawable.fire,
                        text = "You are on a 4 day sign in streak! Nice Job",
                        selected = false,
                        onClick = {})
                }
            }
    }
}



@Composable
@Preview
fun DocumentSimplifierScreenPreview(){
    // Renders whatever a default DocumentSimplifierState produces, with a handler that ignores
    // every action.
    DocumentSimplifierScreen(state = DocumentSimplifierState(), onAction = {})

}
