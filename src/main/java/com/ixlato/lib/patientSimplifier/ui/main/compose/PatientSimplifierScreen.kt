/*
 * Builds the app's home screen as a stateless composable: a scrollable light-gray column with a
 * white greeting panel on top and a block of image tiles below. Each tile's tap becomes a
 * PatientSimplifierAction passed to the caller's onAction lambda, so whatever a tap leads to is
 * decided outside this screen. The only state held here is the remembered scroll position.
 */
package com.ixlato.lib.patientSimplifier.ui.main.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import com.ixlato.lib.patientSimplifier.ui.components.ImageMenuTile
import com.ixlato.lib.patientSimplifier.ui.main.PatientSimplifierAction

/**
 * Each tap calls onAction exactly once with the matching action, and nothing is returned to the
 * screen.
 */
@Composable
fun PatientSimplifierScreenRoot(
    onAction: (PatientSimplifierAction) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color.LightGray)
    ) {
        // Background is applied before padding, so the white fills the 16dp padding area as well,
        // and both texts are centered horizontally.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.3f)
                .background(Color.White)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally

        )
        {
            // The greeting text is fixed and does not change with the time of day.
            Text(
                text = "Good Afternoon!",
                style = TextStyle(fontSize = 32.sp),
                textAlign = TextAlign.Center,
            )
            // The 32dp spacer separates the greeting from the welcome paragraph.
            Spacer(modifier = Modifier.size(32.dp))
            // Only the app name is in the bold span, and the "\n" in the last append starts the
            // description on a new line right after "Welcome to Patient Simplifier.".
            Text(
                text = buildAnnotatedString {
                    append("Welcome to ")
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                        append("Patient Simplifier")
                    }
                    append(".\nYou can upload or take a picture of any " +
                            "medical document and receive a simple, straightforward summary.")
                },
                style = TextStyle(fontSize = 20.sp),
                textAlign = TextAlign.Center,
                softWrap = true,
            )
        }
        // Padding comes before fillMaxWidth, so the tiles fill the width minus 8dp on each side,
        // with 16dp above and below.
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 16.dp)
                .fillMaxWidth()
                .fillMaxHeight(0.7f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both tiles use weight(1f) from RowScope, so they split the row width equally
            // whatever their text length.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment =  Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                ImageMenuTile(
                    modifier = Modifier.weight(1f),
                    imageId = R.drawable.document,
                    text = "Document Simplifier",
                    onClick = { onAction(PatientSimplifierAction.DocumentSimplifier) })
                ImageMenuTile(
                    modifier = Modifier.weight(1f),
                    imageId = R.drawable.nutrition,
                    text = "Nutrition Simplifier",
                    onClick = { onAction(PatientSimplifierAction.NutritionSimplifier) })
            }
            // This second row repeats the same equal two-tile split for the summaries and profile
            // entries.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment =  Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                ImageMenuTile(
                    modifier = Modifier.weight(1f),
                    imageId = R.drawable.search,
                    text = "View past summaries here",
                    onClick = { onAction(PatientSimplifierAction.PastSummaries) })
                ImageMenuTile(
                    modifier = Modifier.weight(1f),
                    imageId = R.drawable.profile,
                    text = "View and customize your profile here",
                    onClick = { onAction(PatientSimplifierAction.Profile) })
            }
            // This tile spans the full width, its streak text is fixed, and its click lambda sends
            // no action.
            ImageMenuTile(
                modifier = Modifier.fillMaxWidth(),
                imageId = R.drawable.fire,
                text = "You are on a 4 day sign in streak! Nice Job ",
                isLoading = false,
                onClick = {
                })
        }
    }
}

/**
 * The preview passes an empty trailing lambda as onAction, so taps in the preview are ignored.
 */
@Preview
@Composable
fun ScreenPreview() {
    PatientSimplifierScreenRoot {}
}
