/*
 * Holds the state of a nutrition document screen: it scans a document with the ML Kit document
 * scanner, then uploads the file and keeps the returned summary. The flow runs initializeScanner,
 * then startScan, then the result callback, which sends ScanSuccess with the first page's URI. The
 * screen then passes that URI to uploadFile. Compose state carries loading status and results, and
 * a channel carries one-time success and error events. initializeScanner must run first, because
 * startScan reads the lateinit scanner and launcher it sets.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.net.toFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlato.lib.patientSimplifier.domain.UploadRepository
import com.ixlato.lib.patientSimplifier.domain.model.Resource
import com.ixlato.lib.patientSimplifier.domain.model.SummaryType
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions.RESULT_FORMAT_JPEG
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions.RESULT_FORMAT_PDF
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions.SCANNER_MODE_FULL
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class NutritionSimplifierViewModel(
        private val uploadRepository: UploadRepository
): ViewModel() {
        /**
         * Only this class writes the state, and every change replaces the whole object through
         * copy so Compose recomposes.
         */
        var state by mutableStateOf(NutritionSimplifierState())
            private set
        /**
         * This uses the default rendezvous channel, so each send suspends until the screen
         * collects it, which is why every send runs inside a coroutine.
         */
        private val eventChannel = Channel<NutritionSimplifierEvent>()
        val events = eventChannel.receiveAsFlow()
            /**
             * Reading this before initializeScanner runs throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var scanner: GmsDocumentScanner

            /**
             * The Activity Result API requires this registration to happen before the activity is
             * started.
             */
            private lateinit var scannerLauncher: ActivityResultLauncher<IntentSenderRequest>


        fun uploadFile(fileUri: Uri?) {
            viewModelScope.launch {
                state = state.copy(
                    loadingString = "Transmitting...",
                    isLoading = true
                )

                // toFile accepts only file-scheme URIs. A null URI ends the coroutine here and
                // clears the loading state again.
                val file = fileUri?.toFile() ?: run {
                    state = state.copy(
                        loadingString = "Ready",
                        isLoading = false
                    )
                    return@launch
                }
                // collectLatest cancels handling of an older emission when a newer one arrives,
                // and every emission sets the status back to Ready.
                uploadRepository.uploadFile(file).collectLatest { result ->
                    state = state.copy(
                        loadingString = "Ready",
                        isLoading = false
                    )

                    when(result) {
                        is Resource.Success -> {
                            // The date uses the default locale, with an unpadded month, a
                            // two-digit day and a four-digit year.
                            result.data?.date = SimpleDateFormat("M/dd/yyyy").format(Date())
                            result.data?.type = SummaryType.NUTRITION
                            state = state.copy(
                                response = result.data
                            )

                            eventChannel.send(NutritionSimplifierEvent.Success)
                        }
                        is Resource.Error -> {
                            // An error without a message sends no event.
                            result.message?.let { message ->
                                eventChannel.send(NutritionSimplifierEvent.Error(message))
                            }
                        }
                    }
                }
            }
        }

        fun initializeScanner(activity: NutritionSimplifierActivity) {
            // Full scanner mode (1), JPEG (101) and PDF (102) results
            val options = GmsDocumentScannerOptions.Builder()
                .setScannerMode(SCANNER_MODE_FULL)
                .setGalleryImportAllowed(true)
                .setPageLimit(30)
                .setResultFormats(RESULT_FORMAT_JPEG, RESULT_FORMAT_PDF)
                .build()

            scanner = GmsDocumentScanning.getClient(options)

            scannerLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // This result shadows the outer ActivityResult and is null when the intent
                    // carries no scanning result.
                    val result = GmsDocumentScanningResult.fromActivityResultIntent(result.data)
                    result?.let {
                        result.pages?.let { pages ->
                            for (page in pages) {
                                // Only the first page's image URI is kept, and the loop stops
                                // after its first pass.
                                state = state.copy(
                                    fileUri = result.pages!![0].imageUri
                                )

                                viewModelScope.launch {
                                    state.fileUri?.let {
                                        eventChannel.send(NutritionSimplifierEvent.ScanSuccess(it))
                                    }
                                }

                                break
                            }
                        }
                    }
                }
            }
        }

        /**
         * getStartScanIntent returns a Task. On success, its IntentSender goes to the launcher
         * registered in initializeScanner, whose callback handles the pages.
         */
        fun startScan(activity: NutritionSimplifierActivity) {
            val scannerTask = scanner
                .getStartScanIntent(activity)

            scannerTask
                .addOnSuccessListener {
                    scannerLauncher.launch(
                        IntentSenderRequest.Builder(it).build()
                    )
                }
                .addOnFailureListener {
                    // toString turns a null message into the text "null", and that same text is
                    // sent as the Error event.
                    Timber.tag("error").e(it.message.toString())

                    viewModelScope.launch {
                        eventChannel.send(NutritionSimplifierEvent.Error(it.message.toString()))
                    }
                }
        }
}
