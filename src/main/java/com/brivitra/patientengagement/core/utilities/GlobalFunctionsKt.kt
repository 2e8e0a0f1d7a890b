@file:JvmName("GlobalFunctionsKt")

package com.brivitra.patientengagement.core.utilities

/**
 * Accepts one or more conditions to evaluate. Returns null if [statements] are all true; false otherwise.
 */
fun allTrue(vararg statements: Boolean) =
    statements.all { it }.takeIf { !it }

/**
 * [allTrue] under the names of its uses: each returns null when every condition holds, and false
 * (the failed check) otherwise.
 */
fun getJumpError(vararg statements: Boolean) = allTrue(*statements)

fun checkOverlayReady(vararg statements: Boolean) = allTrue(*statements)

fun checkRequired(vararg statements: Boolean) = allTrue(*statements)

fun checkGuardConditions(vararg statements: Boolean) = allTrue(*statements)

fun guard(vararg statements: Boolean) = allTrue(*statements)

/**
 * Null when [changed] holds, so a caller returns early on a non-null result when nothing changed.
 */
fun onlyIfChanged(changed: Boolean) = allTrue(changed)

/**
 * Null when [statement] is true; false otherwise.
 */
fun nullIfTrue(statement: Boolean) = allTrue(statement)

/**
 * True when [statement] is true; null otherwise.
 */
fun trueOrNull(statement: Boolean) = statement.takeIf { it }

/**
 * This Boolean when true; null when false.
 */
fun Boolean.nullIfFalse() = takeIf { it }

fun Boolean.takeIfTrue() = takeIf { it }

/**
 * This Boolean when false; null when true.
 */
fun Boolean.takeIfFalse() = takeIf { !it }
