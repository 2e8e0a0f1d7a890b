/*
 * Drives the document simplifier screen by scanning a document with the ML Kit scanner and
 * uploading the result for a summary. Work must happen in order: `initializeScanner` registers the
 * scanner and result launcher, then `startScan` opens the scanner UI. Its result stores the first
 * page's URI and emits `ScanSuccess`, after which the screen can call `uploadFile`. Both steps
 * write to one Compose-observed `state` and report outcomes through a one-shot event channel.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class DocumentSimplifierViewModel(
    private val uploadRepository: UploadRepository,
) : ViewModel() {
    /**
     * Assigned in `initializeScanner`; calling `startScan` first throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var scanner: GmsDocumentScanner
    private lateinit var scannerLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * Compose snapshot state, so composables that read `state` recompose whenever it is replaced.
     */
    private val stateHolder = mutableStateOf(DocumentSimplifierState())

    var state: DocumentSimplifierState
        get() = stateHolder.value
        /**
         * Only this view model replaces the state, always through `copy` so untouched fields carry
         * over.
         */
        private set(value) {
            stateHolder.value = value
        }

    /**
     * A default `Channel` has no buffer, so `send` suspends until a collector takes the event, and
     * `receiveAsFlow` hands each event to just one collector.
     */
    private val eventChannel = Channel<DocumentSimplifierEvent>()
    val events: Flow<DocumentSimplifierEvent> = eventChannel.receiveAsFlow()

    fun uploadFile(fileUri: Uri?) {
        viewModelScope.launch {
            // Loading is set before the upload starts, and is cleared when the repository emits a
            // result or when there is no file to upload.
            state = state.copy(loadingString = "Transmitting...", isLoading = true)

            // `toFile` only accepts `file`-scheme URIs; a null URI skips the upload.
            val file = fileUri?.toFile() ?: run {
                state = state.copy(loadingString = "Ready", isLoading = false)
                return@launch
            }

            file?.let {
                // `collectLatest` cancels handling of an earlier emission if a newer result
                // arrives first.
                uploadRepository.uploadFile(file).collectLatest { result ->
                    state = state.copy(loadingString = "Ready", isLoading = false)
                    when (result) {
                        is Resource.Success -> {
                            // The pattern gives an unpadded month and a two-digit day.
                            val simpleDateFormat = SimpleDateFormat("M/dd/yyyy")
                            // Date and type are written onto the returned `Summary` object itself
                            // before it is stored in state.
                            result.data?.date = simpleDateFormat.format(Date())
                            result.data?.type = SummaryType.DOCUMENT
                            state = state.copy(response = result.data)
                            eventChannel.send(DocumentSimplifierEvent.Success)
                        }
                        is Resource.Error -> {
                            // An error with a null message sends no event.
                            result.message?.let {
                                eventChannel.send(DocumentSimplifierEvent.Error(it))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The launcher must be registered before the activity reaches STARTED, because the Activity
     * Result API rejects registration after that.
     */
    fun initializeScanner(activity: DocumentSimplifierActivity) {
        val options = GmsDocumentScannerOptions.Builder()
            .setScannerMode(SCANNER_MODE_FULL)
            .setGalleryImportAllowed(true)
            .setPageLimit(30)
            .setResultFormats(RESULT_FORMAT_JPEG, RESULT_FORMAT_PDF)
            .build()
        // Scanning is full mode, allows gallery import, accepts up to 30 pages and returns both
        // JPEG and PDF.
        scanner = GmsDocumentScanning.getClient(options)

        scannerLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Returns null when the intent carries no scan result, and in that case nothing
                // happens.
                val scanningResult = GmsDocumentScanningResult.fromActivityResultIntent(result.data)
                scanningResult?.getPages()?.let { pages ->
                    // Only the first scanned page is used.
                    for (page in pages) {
                        state = state.copy(fileUri = pages[0].getImageUri())
                        // The result callback is not a coroutine, so sending on the channel, which
                        // suspends, needs its own launch.
                        viewModelScope.launch {
                            state.fileUri?.let { eventChannel.send(DocumentSimplifierEvent.ScanSuccess(it)) }
                        }
                        break
                    }
                }
            }
        }
    }

    fun startScan(activity: DocumentSimplifierActivity) {
        // Needs `initializeScanner` to have run first, so that both `scanner` and
        // `scannerLauncher` are set.
        val task = scanner.getStartScanIntent(activity)
        task.addOnSuccessListener { intentSender ->
            scannerLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
        }.addOnFailureListener { exception ->
            Timber.tag("error").e(exception.message.toString())
            // The failure message is logged and also sent to the screen as an `Error` event.
            viewModelScope.launch {
                eventChannel.send(DocumentSimplifierEvent.Error(exception.message.toString()))
            }
        }
    }
}
