package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

/**
 * Returns true if the uri is content scheme, false otherwise.
 */
fun Uri.isContentUri(): Boolean {
    // Ignores case, and a uri with no scheme gives false.
    return "content".equals(scheme, true)
}
