/*
 * Records the stages a theme image library's load moves through.
 */
package com.brivitra.patientengagement.core.session.theme

internal enum class ImageLoadStatus {
    UNKNOWN,
    LOADING,
    FAILURE,
    SUCCESS
}
