/*
 * Reports whether a Uri's authority equals PatientSimplifierProfileAppLink.AUTHORITY, compared
 * case-sensitively.
 */
@file:JvmName("PatientSimplifierProfileAppLinkKt")

package com.ixlato.lib.patientSimplifier.links

import android.net.Uri

fun Uri.isPatientSimplifierProfile() =
    authority.equals(PatientSimplifierProfileAppLink.AUTHORITY)
