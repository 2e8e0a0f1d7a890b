/*
 * One-shot outcomes: either a failure message, or a resulting file's Uri.
 */
package com.ixlato.lib.patientSimplifier.ui.main

import android.net.Uri

sealed interface PatientSimplifierEvent {
    data class Error(val error: String) : PatientSimplifierEvent
    data class Success(val fileUri: Uri) : PatientSimplifierEvent
}
