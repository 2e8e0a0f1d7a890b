/*
 * Reports whether a Uri's authority equals PatientSimplifierAppLink.AUTHORITY, compared
 * case-sensitively.
 */
@file:JvmName("PatientSimplifierAppLinkKt")

package com.ixlato.lib.patientSimplifier.links

import android.net.Uri

fun Uri.isPatientSimplifier() =
    authority.equals(PatientSimplifierAppLink.AUTHORITY)
