/*
 * Defines one-off results the document simplifier reports: completion, an error message, or a
 * scanned file's URI.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

import android.net.Uri

interface DocumentSimplifierEvent {

    data object Success : DocumentSimplifierEvent

    data class Error(val error: String) : DocumentSimplifierEvent

    data class ScanSuccess(val fileUri: Uri) : DocumentSimplifierEvent
}
