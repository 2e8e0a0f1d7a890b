/*
 * One header name and value pair, produced by ServerDebugProvider.
 */
package com.brivitra.patientengagement.core.utilities.serverdebug

data class ServerDebugHeader(
    val field: String,
    val value: String,
)
