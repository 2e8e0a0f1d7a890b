/*
 * Reports whether a Uri's authority equals DocumentSimplifierAppLink.AUTHORITY, compared
 * case-sensitively.
 */
@file:JvmName("DocumentSimplifierAppLinkKt")

package com.ixlato.lib.patientSimplifier.links

import android.net.Uri

fun Uri.isDocumentSimplifier() =
    authority.equals(DocumentSimplifierAppLink.AUTHORITY)
