/*
 * Tells whether a Double is whole and below Int.MAX_VALUE: 3.0 yes, 3.5 no.
 */
@file:JvmName("FilterParamValueKt")

package com.ixlato.lib.milton.paramvalue

internal fun Double.isInt() = this < Int.MAX_VALUE && this - this.toInt() == 0.0
