/*
 * Maps a few document MIME type strings to enum entries, falling back to UNKNOWN, and reads a
 * content URI's declared type through the content resolver.
 */
package com.brivitra.patientengagement.core.web

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.extensions.uri.isContentUri

enum class MimeType(val rawValue: String) {
    PDF("application/pdf"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    UNKNOWN(""),
    ;

    companion object {
        internal fun fromRawValue(rawValue: String?): MimeType {
            return rawValue?.let {
                // Matching is exact and case-sensitive, so "application/PDF" yields UNKNOWN.
                values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN
            } ?: UNKNOWN
        }

        internal fun getMimeType(context: Context, uri: Uri): String? {
            // Other schemes, such as file URIs, return null without querying the resolver.
            return if (uri.isContentUri()) {
                context.contentResolver.getType(uri)
            } else {
                null
            }
        }
    }
}
