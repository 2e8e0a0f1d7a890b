/*
 * Centers a two-line "Coming Soon" message with the feature name below it, across all the space it
 * is given.
 */
package com.ixlato.lib.homescreen.ui.placeholder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
fun PlaceholderView(featureName: String) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    // An empty featureName leaves the second line blank.
    Text(text = "Coming Soon\n$featureName", textAlign = TextAlign.Center)
  }
}
