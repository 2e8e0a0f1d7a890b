@file:JvmName("GlobalFunctionsKt")

package com.brivitra.patientengagement.core.utilities

/**
 * Accepts one or more conditions to evaluate. Returns null if [statements] are all true; false otherwise.
 */
fun allTrue(vararg statements: Boolean) =
    statements.all { it }.takeIf { !it }
