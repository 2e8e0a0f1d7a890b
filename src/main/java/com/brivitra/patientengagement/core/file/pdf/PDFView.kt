/*
 * Shows a PDF inside Compose by inflating a layout that hosts a PdfViewerFragment, handing that
 * fragment the URI on each update, and refreshing it when the screen configuration changes. The
 * update block stores the fragment in remembered state so the orientation effect can reach it.
 * Until the first update has run, that state is null and refreshes are skipped.
 */
package com.brivitra.patientengagement.core.file.pdf

import android.net.Uri
import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.databinding.WpPdfFragmentContainerViewBinding
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment

@Composable
fun PDFView(pdfUri: Uri) {
    val config = LocalConfiguration.current
    val fragmentState = remember { mutableStateOf<PdfViewerFragment?>(null) }
    // Refresh the currently shown fragment whenever the orientation changes.
    LaunchedEffect(config) {
        // The flow emits the current orientation as soon as collection starts, so refreshView runs
        // each time this effect is relaunched with a new config, provided a fragment is already
        // stored.
        snapshotFlow { config.orientation }
            .collect {
                fragmentState.value?.refreshView()
            }
    }

    AndroidView(
        factory = { context -> WpPdfFragmentContainerViewBinding.inflate(LayoutInflater.from(context)).root },
        modifier = Modifier.background(Color.Transparent),
        update = {
            val fragment = it.getFragment<PdfViewerFragment>()
            fragment.disableSnackbar()
            fragment.reloadPdfFile(pdfUri)
            fragmentState.value = fragment
        }
    )
}
