/*
 * Reports whether a Uri's authority equals PatientSimplifierSummariesAppLink.AUTHORITY, using
 * exact, case-sensitive comparison.
 */
@file:JvmName("PatientSimplifierSummariesAppLinkKt")

package com.ixlato.lib.patientSimplifier.links

import android.net.Uri

fun Uri.isPatientSimplifierSummaries() =
    authority.equals(PatientSimplifierSummariesAppLink.AUTHORITY)
