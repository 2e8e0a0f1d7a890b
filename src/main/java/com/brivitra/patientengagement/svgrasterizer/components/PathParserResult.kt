/*
 * Pairs a built or partly built Path with an error, null on success.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

data class PathParserResult(
    val path: Path,
    val error: String?
)
