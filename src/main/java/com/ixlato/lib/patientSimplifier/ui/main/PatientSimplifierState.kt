/*
 * Main screen state as a parcelable input holding an optional file Uri; EMPTY means no file has
 * been chosen yet.
 */
package com.ixlato.lib.patientSimplifier.ui.main

import android.net.Uri
import android.os.Parcelable

import com.ixlato.lib.mvvm.Mvvm

import kotlinx.parcelize.Parcelize

sealed class PatientSimplifierState : Mvvm.State {
    @Parcelize
    data class Inputs(
        val fileUri: Uri?
    ) : PatientSimplifierState(), Parcelable {
        companion object {
            val EMPTY = Inputs(null)
        }
    }
}
