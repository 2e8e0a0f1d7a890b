/*
 * Holds the document simplifier screen's state as one immutable value: scanned file, loading text
 * and flag, and summary.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

import android.net.Uri
import com.ixlato.lib.patientSimplifier.domain.model.Summary

data class DocumentSimplifierState(
    val fileUri: Uri? = null,
    val loadingString: String = "Ready",
    val isLoading: Boolean = false,
    val response: Summary? = null,
)
